// Stand-in for Chartboost (com.chartboost.sdk): plain replacement written from this project's calls.
// It keeps real state (session, cached and showing interstitial) and reaches no network.
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost {

	/** Location of the interstitial: the project only uses the no-argument calls. */
	static final String LOCATION = "Default";

	private static Chartboost sharedChartboost;

	private Activity activity;
	private String appId;
	private String appSignature;
	private ChartboostDelegate delegate;
	private boolean sessionStarted = false;
	private boolean cached = false;
	private boolean showing = false;

	/** Passed to the delegate before a click may go on; nothing in this stand-in asks for it. */
	public static class CBAgeGateConfirmation {
	}

	private Chartboost() {
	}

	public static Chartboost sharedChartboost() {
		if (sharedChartboost == null) {
			sharedChartboost = new Chartboost();
		}
		return sharedChartboost;
	}

	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
		this.activity = activity;
		this.appId = appId;
		this.appSignature = appSignature;
		this.delegate = delegate;
	}

	public void onStart(Activity activity) {
		this.activity = activity;
	}

	public void onStop(Activity activity) {
	}

	/** The activity goes away: whatever it was showing goes with it. */
	public void onDestroy(Activity activity) {
		if (this.activity == activity) {
			this.activity = null;
			showing = false;
		}
	}

	public void startSession() {
		sessionStarted = true;
	}

	/** Caches one interstitial at once, if the delegate wants it. */
	public void cacheInterstitial() {
		if (delegate == null || !delegate.shouldRequestInterstitial(LOCATION)) {
			return;
		}
		cached = true;
		delegate.didCacheInterstitial(LOCATION);
	}

	public boolean hasCachedInterstitial() {
		return cached;
	}

	/** Shows the cached interstitial once; with nothing cached one is asked for first, answered at once. */
	public void showInterstitial() {
		if (!cached) {
			cacheInterstitial();
		}
		if (!cached || showing || !delegate.shouldDisplayInterstitial(LOCATION)) {
			return;
		}
		cached = false;
		showing = true;
		delegate.didShowInterstitial(LOCATION);
	}

	/** True while an interstitial is showing (tests read it). */
	public boolean isShowingInterstitial() {
		return showing;
	}

	/** A showing interstitial takes the back press: it closes and the delegate hears of it. */
	public boolean onBackPressed() {
		if (!showing) {
			return false;
		}
		showing = false;
		delegate.didDismissInterstitial(LOCATION);
		return true;
	}
}
