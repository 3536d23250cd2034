// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.util.math;

import java.util.Random;

public final class MathUtils {
	public static final Random RANDOM = new Random();

	private MathUtils() {
	}
}
