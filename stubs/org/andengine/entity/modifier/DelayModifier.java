// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/** Only takes time. */
public class DelayModifier extends EntityModifier {
	public DelayModifier(float pDuration) {
		super(pDuration, null, null);
	}

	@Override
	protected void onApply(IEntity pItem, float pPercentage) {
	}
}
