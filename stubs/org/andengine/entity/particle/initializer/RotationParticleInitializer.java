// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;

public class RotationParticleInitializer<T extends IEntity> implements IParticleInitializer<T> {
	private final float mMinRotation;
	private final float mMaxRotation;

	public RotationParticleInitializer(float pMinRotation, float pMaxRotation) {
		mMinRotation = pMinRotation;
		mMaxRotation = pMaxRotation;
	}
}
