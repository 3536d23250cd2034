// Stand-in for AndEngine's Box2D extension (org.andengine.extension.physics.box2d): plain replacement
// written from this project's calls.
package org.andengine.extension.physics.box2d;

import java.util.ArrayList;

import com.badlogic.gdx.physics.box2d.Body;

import org.andengine.entity.shape.IShape;

/**
 * The connectors registered with a PhysicsWorld, in registration order.
 */
public class PhysicsConnectorManager {

	final ArrayList<PhysicsConnector> mPhysicsConnectors = new ArrayList<PhysicsConnector>();

	public PhysicsConnector findPhysicsConnectorByShape(IShape pShape) {
		for (int i = 0; i < mPhysicsConnectors.size(); i++) {
			if (mPhysicsConnectors.get(i).getShape() == pShape) {
				return mPhysicsConnectors.get(i);
			}
		}
		return null;
	}

	public Body findBodyByShape(IShape pShape) {
		final PhysicsConnector connector = findPhysicsConnectorByShape(pShape);
		return connector == null ? null : connector.getBody();
	}
}
