// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.util.modifier.ease;

public class EaseQuadOut implements IEaseFunction {
	private static final EaseQuadOut INSTANCE = new EaseQuadOut();

	public static EaseQuadOut getInstance() {
		return INSTANCE;
	}

	@Override
	public float getPercentage(float p) {
		return p * (2 - p);
	}
}
