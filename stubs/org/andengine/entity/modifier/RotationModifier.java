// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/**
 * Takes no listener or ease function in this stub, unlike AndEngine's overloads.
 */
public class RotationModifier extends EntityModifier {
	private final float mFromRotation;
	private final float mToRotation;

	public RotationModifier(float pDuration, float pFromRotation, float pToRotation) {
		super(pDuration, null, null);
		mFromRotation = pFromRotation;
		mToRotation = pToRotation;
	}

	@Override
	protected void onApply(IEntity pItem, float pPercentage) {
		pItem.setRotation(lerp(mFromRotation, mToRotation, pPercentage));
	}
}
