// Stand-in for Play Services ads (com.google.android.gms.ads): plain replacement written from this project's calls.
package com.google.android.gms.ads;

public final class AdSize {

	/** A banner as wide as the screen. */
	public static final AdSize SMART_BANNER = new AdSize(50);

	/** Height in dp. */
	final int height;

	private AdSize(int height) {
		this.height = height;
	}
}
