// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.particle.modifier;

import org.andengine.entity.IEntity;

/**
 * Only stored, so no particle turns over its life.
 */
public class RotationParticleModifier<T extends IEntity> implements IParticleModifier<T> {
	private final float mFromTime;
	private final float mToTime;
	private final float mFromRotation;
	private final float mToRotation;

	public RotationParticleModifier(float pFromTime, float pToTime, float pFromRotation, float pToRotation) {
		mFromTime = pFromTime;
		mToTime = pToTime;
		mFromRotation = pFromRotation;
		mToRotation = pToRotation;
	}
}
