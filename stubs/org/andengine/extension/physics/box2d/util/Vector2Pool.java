// Stand-in for AndEngine's Box2D extension (org.andengine.extension.physics.box2d.util): plain
// replacement written from this project's calls.
package org.andengine.extension.physics.box2d.util;

import java.util.ArrayList;

import com.badlogic.gdx.math.Vector2;

/**
 * Reuses Vector2s: obtain takes one from the pool (or makes one), recycle gives it back.
 */
public class Vector2Pool {

	private static final ArrayList<Vector2> sPool = new ArrayList<Vector2>();

	public static Vector2 obtain(float pX, float pY) {
		if (sPool.isEmpty()) {
			return new Vector2(pX, pY);
		}
		return sPool.remove(sPool.size() - 1).set(pX, pY);
	}

	public static void recycle(Vector2 pVector2) {
		sPool.add(pVector2);
	}
}
