// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;

public class ScaleParticleInitializer<T extends IEntity> implements IParticleInitializer<T> {
	private final float mScale;

	public ScaleParticleInitializer(float pScale) {
		mScale = pScale;
	}
}
