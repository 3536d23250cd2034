// Stand-in for AndEngine's Box2D extension (org.andengine.extension.physics.box2d): plain replacement
// written from this project's calls.
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.physics.box2d.Body;

import org.andengine.entity.shape.IShape;

/**
 * Ties an entity to a body: once registered, the PhysicsWorld moves the entity to the body after
 * each step (position and rotation as asked here).
 */
public class PhysicsConnector {

	private final IShape mShape;
	private final Body mBody;
	final boolean updatePosition;
	final boolean updateRotation;

	public PhysicsConnector(IShape pShape, Body pBody, boolean pUpdatePosition, boolean pUpdateRotation) {
		mShape = pShape;
		mBody = pBody;
		updatePosition = pUpdatePosition;
		updateRotation = pUpdateRotation;
	}

	public IShape getShape() {
		return mShape;
	}

	public Body getBody() {
		return mBody;
	}
}
