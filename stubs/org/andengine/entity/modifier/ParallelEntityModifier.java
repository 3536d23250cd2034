// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/** Runs its modifiers side by side; it ends when the longest one ends. */
public class ParallelEntityModifier extends BaseEntityModifier {
	private final IEntityModifier[] mModifiers;

	public ParallelEntityModifier(IEntityModifier... pModifiers) {
		this(null, pModifiers);
	}

	public ParallelEntityModifier(IEntityModifierListener pListener, IEntityModifier... pModifiers) {
		super(pListener);
		mModifiers = pModifiers;
	}

	@Override
	protected float onStep(float pSecondsElapsed, IEntity pItem) {
		float used = 0;
		for (IEntityModifier modifier : mModifiers) {
			if (!modifier.isFinished()) {
				used = Math.max(used, modifier.onUpdate(pSecondsElapsed, pItem));
			}
		}
		return used;
	}

	@Override
	protected boolean hasEnded() {
		for (IEntityModifier modifier : mModifiers) {
			if (!modifier.isFinished()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void reset() {
		super.reset();
		for (IEntityModifier modifier : mModifiers) {
			modifier.reset();
		}
	}
}
