// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.particle.emitter;

public class CircleOutlineParticleEmitter implements IParticleEmitter {
	private final float mCenterX;
	private final float mCenterY;
	private final float mRadius;

	public CircleOutlineParticleEmitter(float pCenterX, float pCenterY, float pRadius) {
		mCenterX = pCenterX;
		mCenterY = pCenterY;
		mRadius = pRadius;
	}
}
