package com.vallalor.darius.common;

/**
 * Smooths sensor values: each output moves ALPHA of the way from the previous value to the new
 * one. It keeps no state of its own, since the accelerometer and the magnetometer both pass
 * through it; the caller keeps prev.
 */
public class LowPassFilter {

	/**
	 * Smaller is smoother but slower: with 0.25 a steady reading is within 1% after 16 events.
	 */
	private static final float ALPHA = 0.25f;

	public static float[] filter(float[] input, float[] prev) {
		float[] output = new float[input.length];
		for (int i = 0; i < input.length; i++) {
			output[i] = prev[i] + ALPHA * (input[i] - prev[i]);
		}
		return output;
	}
}
