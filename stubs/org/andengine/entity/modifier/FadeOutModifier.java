// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.modifier;

/** Alpha from 1 to 0. */
public class FadeOutModifier extends AlphaModifier {
	public FadeOutModifier(float pDuration) {
		super(pDuration, 1, 0);
	}
}
