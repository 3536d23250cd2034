// Stand-in for AndEngine's Box2D extension (org.andengine.extension.physics.box2d): plain replacement
// written from this project's calls. It hands on to gdx-box2d.
package org.andengine.extension.physics.box2d;

import java.util.ArrayList;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.World;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.shape.IShape;

/**
 * A Box2D world as an update handler: each update steps the world by the elapsed game time, then
 * moves every connected entity to its body (entity centre = body position, PIXEL_TO_METER_RATIO
 * pixels to a metre).
 */
public class PhysicsWorld implements IUpdateHandler {

	public static final float PIXEL_TO_METER_RATIO = 32;

	/** Longest single step; a longer elapsed time is split into equal steps. */
	private static final float MAX_STEP = 1 / 30f;
	private static final int VELOCITY_ITERATIONS = 8;
	private static final int POSITION_ITERATIONS = 3;

	static {
		// Loads the native library from gdx-box2d-platform (natives-desktop).
		Box2D.init();
	}

	private final World mWorld;
	private final PhysicsConnectorManager mPhysicsConnectorManager = new PhysicsConnectorManager();

	public PhysicsWorld(Vector2 pGravity, boolean pAllowSleep) {
		mWorld = new World(pGravity, pAllowSleep);
	}

	@Override
	public void onUpdate(float pSecondsElapsed) {
		if (pSecondsElapsed > 0) {
			int steps = (int) Math.ceil(pSecondsElapsed / MAX_STEP);
			for (int i = 0; i < steps; i++) {
				mWorld.step(pSecondsElapsed / steps, VELOCITY_ITERATIONS, POSITION_ITERATIONS);
			}
		}
		final ArrayList<PhysicsConnector> connectors = mPhysicsConnectorManager.mPhysicsConnectors;
		for (int i = 0; i < connectors.size(); i++) {
			final PhysicsConnector connector = connectors.get(i);
			final IShape shape = connector.getShape();
			final Body body = connector.getBody();
			if (connector.updatePosition) {
				final Vector2 position = body.getPosition();
				shape.setPosition(position.x * PIXEL_TO_METER_RATIO - shape.getWidth() / 2,
						position.y * PIXEL_TO_METER_RATIO - shape.getHeight() / 2);
			}
			if (connector.updateRotation) {
				shape.setRotation((float) Math.toDegrees(body.getAngle()));
			}
		}
	}

	@Override
	public void reset() {
	}

	public void setGravity(Vector2 pGravity) {
		mWorld.setGravity(pGravity);
	}

	public void setContactListener(ContactListener pContactListener) {
		mWorld.setContactListener(pContactListener);
	}

	public void registerPhysicsConnector(PhysicsConnector pPhysicsConnector) {
		mPhysicsConnectorManager.mPhysicsConnectors.add(pPhysicsConnector);
	}

	public void unregisterPhysicsConnector(PhysicsConnector pPhysicsConnector) {
		mPhysicsConnectorManager.mPhysicsConnectors.remove(pPhysicsConnector);
	}

	public Body createBody(BodyDef pBodyDef) {
		return mWorld.createBody(pBodyDef);
	}

	public void destroyBody(Body pBody) {
		mWorld.destroyBody(pBody);
	}

	public PhysicsConnectorManager getPhysicsConnectorManager() {
		return mPhysicsConnectorManager;
	}
}
