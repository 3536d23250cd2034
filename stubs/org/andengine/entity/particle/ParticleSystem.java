// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.particle;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.IEntityFactory;
import org.andengine.entity.particle.emitter.IParticleEmitter;
import org.andengine.entity.particle.initializer.IParticleInitializer;
import org.andengine.entity.particle.modifier.IParticleModifier;

/** An entity that keeps its factory, emitter, rates, initializers and modifiers; no particle is spawned or drawn. */
public class ParticleSystem<T extends IEntity> extends Entity {
	private final IEntityFactory<T> mEntityFactory;
	private final IParticleEmitter mParticleEmitter;
	/**
	 * These rates and the maximum are only stored. AndEngine spawns a random number of particles
	 * per second between the two rates, capped at the maximum alive; this stub never spawns any.
	 */
	private final float mRateMinimum;
	private final float mRateMaximum;
	private final int mParticlesMaximum;
	private final List<IParticleInitializer<T>> mParticleInitializers = new ArrayList<IParticleInitializer<T>>();
	private final List<IParticleModifier<T>> mParticleModifiers = new ArrayList<IParticleModifier<T>>();

	public ParticleSystem(IEntityFactory<T> pEntityFactory, IParticleEmitter pParticleEmitter, float pRateMinimum, float pRateMaximum, int pParticlesMaximum) {
		mEntityFactory = pEntityFactory;
		mParticleEmitter = pParticleEmitter;
		mRateMinimum = pRateMinimum;
		mRateMaximum = pRateMaximum;
		mParticlesMaximum = pParticlesMaximum;
	}

	public void addParticleInitializer(IParticleInitializer<T> pParticleInitializer) {
		mParticleInitializers.add(pParticleInitializer);
	}

	public void addParticleModifier(IParticleModifier<T> pParticleModifier) {
		mParticleModifiers.add(pParticleModifier);
	}
}
