// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.particle;

import org.andengine.entity.particle.emitter.IParticleEmitter;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/** A particle system whose particles would be sprites of one texture region. */
public class SpriteParticleSystem extends ParticleSystem<Sprite> {
	public SpriteParticleSystem(IParticleEmitter pParticleEmitter, float pRateMinimum, float pRateMaximum, int pParticlesMaximum, final ITextureRegion pTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super((pX, pY) -> new Sprite(pX, pY, pTextureRegion, pVertexBufferObjectManager), pParticleEmitter, pRateMinimum, pRateMaximum, pParticlesMaximum);
	}
}
