// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.color.Color;

/**
 * Both Colors are read again on every step, while AndEngine copies their components once, when the
 * modifier is built.
 */
public class ColorModifier extends EntityModifier {
	private final Color mFromColor;
	private final Color mToColor;

	public ColorModifier(float pDuration, Color pFromColor, Color pToColor) {
		super(pDuration, null, null);
		mFromColor = pFromColor;
		mToColor = pToColor;
	}

	@Override
	protected void onApply(IEntity pItem, float pPercentage) {
		pItem.setColor(lerp(mFromColor.getRed(), mToColor.getRed(), pPercentage),
				lerp(mFromColor.getGreen(), mToColor.getGreen(), pPercentage),
				lerp(mFromColor.getBlue(), mToColor.getBlue(), pPercentage));
	}
}
