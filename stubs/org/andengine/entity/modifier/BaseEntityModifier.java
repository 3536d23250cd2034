// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/**
 * What every modifier shares: on its first update it starts (listener), each update takes one
 * step, and when its steps have ended it finishes (listener) and takes no more.
 */
public abstract class BaseEntityModifier implements IEntityModifier {
	private final IEntityModifierListener mListener;
	private boolean mStarted;
	private boolean mFinished;

	protected BaseEntityModifier(IEntityModifierListener pListener) {
		mListener = pListener;
	}

	@Override
	public float onUpdate(float pSecondsElapsed, IEntity pItem) {
		if (mFinished) {
			return 0;
		}
		if (!mStarted) {
			mStarted = true;
			onStarted(pItem);
			if (mListener != null) {
				mListener.onModifierStarted(this, pItem);
			}
		}
		float used = onStep(pSecondsElapsed, pItem);
		if (hasEnded()) {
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
		mStarted = false;
		mFinished = false;
	}

	protected void onStarted(IEntity pItem) {
	}

	/** Advances by up to the given seconds and returns the seconds used. */
	protected abstract float onStep(float pSecondsElapsed, IEntity pItem);

	protected abstract boolean hasEnded();
}
