// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class AlphaModifier extends EntityModifier {
	private final float mFromAlpha;
	private final float mToAlpha;

	public AlphaModifier(float pDuration, float pFromAlpha, float pToAlpha) {
		super(pDuration, null, null);
		mFromAlpha = pFromAlpha;
		mToAlpha = pToAlpha;
	}

	@Override
	protected void onApply(IEntity pItem, float pPercentage) {
		pItem.setAlpha(lerp(mFromAlpha, mToAlpha, pPercentage));
	}
}
