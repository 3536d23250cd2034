// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.particle.emitter;

public class PointParticleEmitter implements IParticleEmitter {
	private final float mX;
	private final float mY;

	public PointParticleEmitter(float pX, float pY) {
		mX = pX;
		mY = pY;
	}
}
