// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.input.sensor.acceleration;

public interface IAccelerationListener {
	public void onAccelerationAccuracyChanged(final AccelerationData pAccelerationData);

	public void onAccelerationChanged(final AccelerationData pAccelerationData);
}
