// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;
import org.andengine.util.color.Color;

/**
 * The colour is only stored. AndEngine applies it to each new particle.
 */
public class ColorParticleInitializer<T extends IEntity> implements IParticleInitializer<T> {
	private final float mRed;
	private final float mGreen;
	private final float mBlue;

	public ColorParticleInitializer(float pRed, float pGreen, float pBlue) {
		mRed = pRed;
		mGreen = pGreen;
		mBlue = pBlue;
	}

	public ColorParticleInitializer(Color pColor) {
		this(pColor.getRed(), pColor.getGreen(), pColor.getBlue());
	}
}
