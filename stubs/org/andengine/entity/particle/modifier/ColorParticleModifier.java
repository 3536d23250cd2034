// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.particle.modifier;

import org.andengine.entity.IEntity;

/**
 * Only stored. AndEngine shifts each particle's colour between these values over the time span.
 */
public class ColorParticleModifier<T extends IEntity> implements IParticleModifier<T> {
	private final float mFromTime;
	private final float mToTime;
	private final float mFromRed;
	private final float mToRed;
	private final float mFromGreen;
	private final float mToGreen;
	private final float mFromBlue;
	private final float mToBlue;

	public ColorParticleModifier(float pFromTime, float pToTime, float pFromRed, float pToRed, float pFromGreen, float pToGreen, float pFromBlue, float pToBlue) {
		mFromTime = pFromTime;
		mToTime = pToTime;
		mFromRed = pFromRed;
		mToRed = pToRed;
		mFromGreen = pFromGreen;
		mToGreen = pToGreen;
		mFromBlue = pFromBlue;
		mToBlue = pToBlue;
	}
}
