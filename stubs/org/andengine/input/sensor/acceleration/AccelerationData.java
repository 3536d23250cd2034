// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.input.sensor.acceleration;

/** Acceleration in screen axes (x right, y down), m/s^2. */
public class AccelerationData {
	private final float mX;
	private final float mY;
	private final float mZ;

	public AccelerationData(final float pX, final float pY, final float pZ) {
		this.mX = pX;
		this.mY = pY;
		this.mZ = pZ;
	}

	public float getX() {
		return this.mX;
	}

	public float getY() {
		return this.mY;
	}

	public float getZ() {
		return this.mZ;
	}
}
