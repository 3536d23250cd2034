// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/** Runs its modifiers one after another; time left over by one goes to the next. */
public class SequenceEntityModifier extends BaseEntityModifier {
	private final IEntityModifier[] mModifiers;
	private int mCurrentIndex;

	public SequenceEntityModifier(IEntityModifier... pModifiers) {
		this(null, pModifiers);
	}

	public SequenceEntityModifier(IEntityModifierListener pListener, IEntityModifier... pModifiers) {
		super(pListener);
		mModifiers = pModifiers;
	}

	@Override
	protected float onStep(float pSecondsElapsed, IEntity pItem) {
		float used = 0;
		while (mCurrentIndex < mModifiers.length) {
			IEntityModifier modifier = mModifiers[mCurrentIndex];
			used += modifier.onUpdate(pSecondsElapsed - used, pItem);
			if (!modifier.isFinished()) {
				break;
			}
			mCurrentIndex++;
		}
		return used;
	}

	@Override
	protected boolean hasEnded() {
		return mCurrentIndex == mModifiers.length;
	}

	@Override
	public void reset() {
		super.reset();
		mCurrentIndex = 0;
		for (IEntityModifier modifier : mModifiers) {
			modifier.reset();
		}
	}
}
