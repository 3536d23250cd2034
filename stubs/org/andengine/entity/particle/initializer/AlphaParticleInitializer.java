// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;

public class AlphaParticleInitializer<T extends IEntity> implements IParticleInitializer<T> {
	private final float mAlpha;

	public AlphaParticleInitializer(float pAlpha) {
		mAlpha = pAlpha;
	}
}
