// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;

public class BlendFunctionParticleInitializer<T extends IEntity> implements IParticleInitializer<T> {
	private final int mBlendFunctionSource;
	private final int mBlendFunctionDestination;

	public BlendFunctionParticleInitializer(int pBlendFunctionSource, int pBlendFunctionDestination) {
		mBlendFunctionSource = pBlendFunctionSource;
		mBlendFunctionDestination = pBlendFunctionDestination;
	}
}
