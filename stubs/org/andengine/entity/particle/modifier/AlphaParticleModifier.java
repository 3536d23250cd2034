// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.particle.modifier;

import org.andengine.entity.IEntity;

public class AlphaParticleModifier<T extends IEntity> implements IParticleModifier<T> {
	private final float mFromTime;
	private final float mToTime;
	private final float mFromAlpha;
	private final float mToAlpha;

	public AlphaParticleModifier(float pFromTime, float pToTime, float pFromAlpha, float pToAlpha) {
		mFromTime = pFromTime;
		mToTime = pToTime;
		mFromAlpha = pFromAlpha;
		mToAlpha = pToAlpha;
	}
}
