// Stand-in for AndEngine's Box2D extension (org.andengine.extension.physics.box2d): plain replacement
// written from this project's calls.
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import org.andengine.entity.shape.IShape;

public class PhysicsFactory {

	public static FixtureDef createFixtureDef(float pDensity, float pElasticity, float pFriction) {
		final FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.density = pDensity;
		fixtureDef.restitution = pElasticity;
		fixtureDef.friction = pFriction;
		return fixtureDef;
	}

	/**
	 * A body with one box fixture the size of the entity, centred where the entity's centre is and
	 * turned as the entity is.
	 */
	public static Body createBoxBody(PhysicsWorld pPhysicsWorld, IShape pShape, BodyType pBodyType, FixtureDef pFixtureDef) {
		final float ratio = PhysicsWorld.PIXEL_TO_METER_RATIO;
		final BodyDef bodyDef = new BodyDef();
		bodyDef.type = pBodyType;
		bodyDef.position.set((pShape.getX() + pShape.getWidth() / 2) / ratio,
				(pShape.getY() + pShape.getHeight() / 2) / ratio);
		bodyDef.angle = (float) Math.toRadians(pShape.getRotation());
		final Body body = pPhysicsWorld.createBody(bodyDef);

		final PolygonShape box = new PolygonShape();
		box.setAsBox(pShape.getWidth() / 2 / ratio, pShape.getHeight() / 2 / ratio);
		pFixtureDef.shape = box;
		body.createFixture(pFixtureDef);
		pFixtureDef.shape = null;
		box.dispose();
		return body;
	}
}
