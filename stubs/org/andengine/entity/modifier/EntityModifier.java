// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

/** A modifier of fixed duration: each step applies the eased fraction of its change; it ends when its time is used up. */
public abstract class EntityModifier extends BaseEntityModifier {
	private final float mDuration;
	private final IEaseFunction mEaseFunction;
	private float mSecondsElapsed;

	protected EntityModifier(float pDuration, IEntityModifierListener pListener, IEaseFunction pEaseFunction) {
		super(pListener);
		mDuration = pDuration;
		mEaseFunction = pEaseFunction;
	}

	@Override
	protected float onStep(float pSecondsElapsed, IEntity pItem) {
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
		return used;
	}

	@Override
	protected boolean hasEnded() {
		return mSecondsElapsed >= mDuration;
	}

	@Override
	public void reset() {
		super.reset();
		mSecondsElapsed = 0;
	}

	/** Applies the given fraction (0 at the start, 1 at the end) of the change. */
	protected abstract void onApply(IEntity pItem, float pPercentage);

	protected static float lerp(float pFrom, float pTo, float pPercentage) {
		return pFrom + (pTo - pFrom) * pPercentage;
	}
}
