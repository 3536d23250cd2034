// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.particle.emitter;

/** Where a particle system would emit from. */
public interface IParticleEmitter {
}
