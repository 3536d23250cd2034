// Stand-in for Play Services ads (com.google.android.gms.ads): plain replacement written from this project's calls.
// A load makes the ad ready at once (no network); a show shows it once and leaves it unloaded.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	private final Context context;
	private String adUnitId;
	private boolean loaded = false;
	private int timesShown = 0;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest adRequest) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		timesShown++;
	}

	/** How many ads were shown (tests read it). */
	public int getTimesShown() {
		return timesShown;
	}
}
