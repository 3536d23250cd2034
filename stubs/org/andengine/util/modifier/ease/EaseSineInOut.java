// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.util.modifier.ease;

public class EaseSineInOut implements IEaseFunction {
	private static final EaseSineInOut INSTANCE = new EaseSineInOut();

	public static EaseSineInOut getInstance() {
		return INSTANCE;
	}

	@Override
	public float getPercentage(float p) {
		return (float) (1 - Math.cos(Math.PI * p)) / 2;
	}
}
