// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.scene.background;

/** A parallax background meant to scroll by itself; kept only, nothing is drawn. */
public class AutoParallaxBackground extends ParallaxBackground {
	private final float mParallaxChangePerSecond;

	public AutoParallaxBackground(float pRed, float pGreen, float pBlue, float pParallaxChangePerSecond) {
		super(pRed, pGreen, pBlue);
		mParallaxChangePerSecond = pParallaxChangePerSecond;
	}
}
