// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/** Runs its modifiers one after another; time left over by one goes to the next. */
public class SequenceEntityModifier implements IEntityModifier {
	private final IEntityModifierListener mListener;
	private final IEntityModifier[] mModifiers;
	private int mCurrentIndex;
	private boolean mStarted;
	private boolean mFinished;

	public SequenceEntityModifier(IEntityModifier... pModifiers) {
		this(null, pModifiers);
	}

	public SequenceEntityModifier(IEntityModifierListener pListener, IEntityModifier... pModifiers) {
		mListener = pListener;
		mModifiers = pModifiers;
	}

	@Override
	public float onUpdate(float pSecondsElapsed, IEntity pItem) {
		if (mFinished) {
			return 0;
		}
		if (!mStarted) {
			mStarted = true;
			if (mListener != null) {
				mListener.onModifierStarted(this, pItem);
			}
		}
		float used = 0;
		while (mCurrentIndex < mModifiers.length) {
			IEntityModifier modifier = mModifiers[mCurrentIndex];
			used += modifier.onUpdate(pSecondsElapsed - used, pItem);
			if (!modifier.isFinished()) {
				break;
			}
			mCurrentIndex++;
		}
		if (mCurrentIndex == mModifiers.length) {
			mFinished = true;
			if (mListener != null) {
				mListener.onModifierFinished(this, pItem);
			}
		}
		return used;
	}

	@Override
	public boolean isFinished() {
		return mFinished;
	}

	@Override
	public void reset() {
		mCurrentIndex = 0;
		mStarted = false;
		mFinished = false;
		for (IEntityModifier modifier : mModifiers) {
			modifier.reset();
		}
	}
}
