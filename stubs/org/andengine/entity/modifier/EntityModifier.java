// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

/**
 * A modifier of fixed duration: on its first update it starts (listener), each update applies the
 * eased fraction of its change, and when its time is used up it finishes (listener).
 */
public abstract class EntityModifier implements IEntityModifier {
	private final float mDuration;
	private final IEntityModifierListener mListener;
	private final IEaseFunction mEaseFunction;
	private float mSecondsElapsed;
	private boolean mStarted;
	private boolean mFinished;

	protected EntityModifier(float pDuration, IEntityModifierListener pListener, IEaseFunction pEaseFunction) {
		mDuration = pDuration;
		mListener = pListener;
		mEaseFunction = pEaseFunction;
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
		float used;
		if (pSecondsElapsed >= mDuration - mSecondsElapsed) {
			used = Math.max(mDuration - mSecondsElapsed, 0);
			mSecondsElapsed = mDuration;
		} else {
			used = pSecondsElapsed;
			mSecondsElapsed += used;
		}
		float percentage = mDuration <= 0 ? 1 : mSecondsElapsed / mDuration;
		onApply(pItem, mEaseFunction == null ? percentage : mEaseFunction.getPercentage(percentage));
		if (mSecondsElapsed >= mDuration) {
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
		mSecondsElapsed = 0;
		mStarted = false;
		mFinished = false;
	}

	protected void onStarted(IEntity pItem) {
	}

	/** Applies the given fraction (0 at the start, 1 at the end) of the change. */
	protected abstract void onApply(IEntity pItem, float pPercentage);

	protected static float lerp(float pFrom, float pTo, float pPercentage) {
		return pFrom + (pTo - pFrom) * pPercentage;
	}
}
