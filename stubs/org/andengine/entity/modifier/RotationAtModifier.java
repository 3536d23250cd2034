// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/** A rotation that first sets the entity's rotation centre (local coordinates). */
public class RotationAtModifier extends RotationModifier {
	private final float mRotationCenterX;
	private final float mRotationCenterY;

	public RotationAtModifier(float pDuration, float pFromRotation, float pToRotation, float pRotationCenterX, float pRotationCenterY) {
		super(pDuration, pFromRotation, pToRotation);
		mRotationCenterX = pRotationCenterX;
		mRotationCenterY = pRotationCenterY;
	}

	@Override
	protected void onStarted(IEntity pItem) {
		pItem.setRotationCenter(mRotationCenterX, mRotationCenterY);
	}
}
