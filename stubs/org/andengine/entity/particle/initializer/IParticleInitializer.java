// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;

/** Sets up each new particle of a particle system; kept only here. */
public interface IParticleInitializer<T extends IEntity> {
}
