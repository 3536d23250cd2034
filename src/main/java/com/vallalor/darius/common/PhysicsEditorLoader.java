package com.vallalor.darius.common;

import android.content.Context;
import android.util.Xml;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.shape.IShape;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds a body from a shape file under the assets and ties the sprite to it. A file holds one
 * body; each polygon in it becomes one fixture (convex, 3 to 8 vertices, in pixels from the
 * sprite's centre, y down):
 *
 * <pre>
 * &lt;body dynamic="true"&gt;
 * 	&lt;polygon density="1" friction="0.5" restitution="0.3"&gt;
 * 		&lt;vertex x="-20" y="-20"/&gt; ...
 * 	&lt;/polygon&gt;
 * &lt;/body&gt;
 * </pre>
 *
 * dynamic="false" gives a static body.
 */
public class PhysicsEditorLoader {

	private String assetBasePath = "";
	private final List<Body> bodies = new ArrayList<Body>();

	public void setAssetBasePath(String path) {
		assetBasePath = path;
	}

	/**
	 * The body starts at the sprite's centre, and the sprite then follows it (position and
	 * rotation as asked).
	 */
	public void load(Context context, PhysicsWorld physicsWorld, String nomeFile, IShape shape,
			boolean updatePosition, boolean updateRotation) throws IOException {
		final float ratio = PhysicsWorld.PIXEL_TO_METER_RATIO;
		Body body = null;
		InputStream in = context.getAssets().open(assetBasePath + nomeFile);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			FixtureDef fixtureDef = null;
			List<Float> vertici = new ArrayList<Float>();
			for (int evento = parser.getEventType(); evento != XmlPullParser.END_DOCUMENT; evento = parser.next()) {
				if (evento == XmlPullParser.START_TAG) {
					if (parser.getName().equals("body")) {
						BodyDef bodyDef = new BodyDef();
						if ("true".equals(parser.getAttributeValue(null, "dynamic")))
							bodyDef.type = BodyDef.BodyType.DynamicBody;
						else
							bodyDef.type = BodyDef.BodyType.StaticBody;
						bodyDef.position.set((shape.getX() + shape.getWidth() / 2) / ratio,
								(shape.getY() + shape.getHeight() / 2) / ratio);
						body = physicsWorld.createBody(bodyDef);
					} else if (parser.getName().equals("polygon")) {
						fixtureDef = new FixtureDef();
						fixtureDef.density = numero(parser, "density");
						fixtureDef.friction = numero(parser, "friction");
						fixtureDef.restitution = numero(parser, "restitution");
						vertici.clear();
					} else if (parser.getName().equals("vertex")) {
						vertici.add(numero(parser, "x") / ratio);
						vertici.add(numero(parser, "y") / ratio);
					}
				} else if (evento == XmlPullParser.END_TAG && parser.getName().equals("polygon")) {
					float[] punti = new float[vertici.size()];
					for (int i = 0; i < punti.length; i++)
						punti[i] = vertici.get(i);
					PolygonShape poligono = new PolygonShape();
					poligono.set(punti);
					fixtureDef.shape = poligono;
					body.createFixture(fixtureDef);
					poligono.dispose();
				}
			}
		} catch (XmlPullParserException e) {
			throw new IOException(nomeFile, e);
		} finally {
			in.close();
		}
		physicsWorld.registerPhysicsConnector(new PhysicsConnector(shape, body, updatePosition, updateRotation));
		bodies.add(body);
	}

	public List<Body> getBodies() {
		return bodies;
	}

	private static float numero(XmlPullParser parser, String nome) {
		return Float.parseFloat(parser.getAttributeValue(null, nome));
	}
}
