// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.particle.modifier;

import org.andengine.entity.IEntity;
import org.andengine.entity.particle.initializer.IParticleInitializer;

/** Changes each particle over its life; a modifier may also be given as an initializer. Kept only here. */
public interface IParticleModifier<T extends IEntity> extends IParticleInitializer<T> {
}
