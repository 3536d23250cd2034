// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.modifier;

/** Alpha from 0 to 1. */
public class FadeInModifier extends AlphaModifier {
	public FadeInModifier(float pDuration) {
		super(pDuration, 0, 1);
	}
}
