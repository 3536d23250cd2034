// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

public class MoveXModifier extends EntityModifier {
	private final float mFromX;
	private final float mToX;

	public MoveXModifier(float pDuration, float pFromX, float pToX) {
		this(pDuration, pFromX, pToX, null, null);
	}

	public MoveXModifier(float pDuration, float pFromX, float pToX, IEntityModifierListener pListener) {
		this(pDuration, pFromX, pToX, pListener, null);
	}

	public MoveXModifier(float pDuration, float pFromX, float pToX, IEaseFunction pEaseFunction) {
		this(pDuration, pFromX, pToX, null, pEaseFunction);
	}

	/**
	 * This constructor is private here, so a listener and an easing function cannot be passed
	 * together; in AndEngine it is public.
	 */
	private MoveXModifier(float pDuration, float pFromX, float pToX, IEntityModifierListener pListener, IEaseFunction pEaseFunction) {
		super(pDuration, pListener, pEaseFunction);
		mFromX = pFromX;
		mToX = pToX;
	}

	@Override
	protected void onApply(IEntity pItem, float pPercentage) {
		pItem.setX(lerp(mFromX, mToX, pPercentage));
	}
}
