// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;

public class GravityParticleInitializer<T extends IEntity> implements IParticleInitializer<T> {
	private float mMinAccelerationX;
	private float mMaxAccelerationX;
	private float mMinAccelerationY;
	private float mMaxAccelerationY;

	/**
	 * Every acceleration is left at zero here, whereas AndEngine's no-argument constructor starts
	 * with Earth gravity on Y.
	 */
	public GravityParticleInitializer() {
	}

	public void setAccelerationX(float pMinAccelerationX, float pMaxAccelerationX) {
		mMinAccelerationX = pMinAccelerationX;
		mMaxAccelerationX = pMaxAccelerationX;
	}

	public void setAccelerationY(float pAccelerationY) {
		setAccelerationY(pAccelerationY, pAccelerationY);
	}

	public void setAccelerationY(float pMinAccelerationY, float pMaxAccelerationY) {
		mMinAccelerationY = pMinAccelerationY;
		mMaxAccelerationY = pMaxAccelerationY;
	}
}
