// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;

/**
 * The ranges are only stored. AndEngine gives each new particle a random acceleration within them.
 */
public class AccelerationParticleInitializer<T extends IEntity> implements IParticleInitializer<T> {
	private final float mMinAccelerationX;
	private final float mMaxAccelerationX;
	private final float mMinAccelerationY;
	private final float mMaxAccelerationY;

	public AccelerationParticleInitializer(float pAccelerationX, float pAccelerationY) {
		this(pAccelerationX, pAccelerationX, pAccelerationY, pAccelerationY);
	}

	public AccelerationParticleInitializer(float pMinAccelerationX, float pMaxAccelerationX, float pMinAccelerationY, float pMaxAccelerationY) {
		mMinAccelerationX = pMinAccelerationX;
		mMaxAccelerationX = pMaxAccelerationX;
		mMinAccelerationY = pMinAccelerationY;
		mMaxAccelerationY = pMaxAccelerationY;
	}
}
