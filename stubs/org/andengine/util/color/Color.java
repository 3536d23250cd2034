// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.util.color;

/** An RGB colour, components 0..1. */
public class Color {
	public static final Color BLACK = new Color(0, 0, 0);
	public static final Color BLUE = new Color(0, 0, 1);
	public static final Color CYAN = new Color(0, 1, 1);
	public static final Color GREEN = new Color(0, 1, 0);
	public static final Color PINK = new Color(1, 0.5f, 0.75f);
	public static final Color RED = new Color(1, 0, 0);
	public static final Color WHITE = new Color(1, 1, 1);
	public static final Color YELLOW = new Color(1, 1, 0);
	public static final int WHITE_ARGB_PACKED_INT = 0xFFFFFFFF;

	/**
	 * Unlike AndEngine's Color, this stub keeps no alpha, and its components cannot be changed
	 * after construction.
	 */
	private final float mRed;
	private final float mGreen;
	private final float mBlue;

	public Color(float pRed, float pGreen, float pBlue) {
		mRed = pRed;
		mGreen = pGreen;
		mBlue = pBlue;
	}

	public Color(Color pColor) {
		this(pColor.mRed, pColor.mGreen, pColor.mBlue);
	}

	public float getRed() {
		return mRed;
	}

	public float getGreen() {
		return mGreen;
	}

	public float getBlue() {
		return mBlue;
	}
}
