// Stand-in for Chartboost (com.chartboost.sdk): plain replacement written from this project's calls.
// The callbacks MainSplashscreen2 implements; the Chartboost stand-in calls the interstitial ones.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public interface ChartboostDelegate {

	boolean shouldRequestMoreApps();

	boolean shouldRequestInterstitialsInFirstSession();

	boolean shouldRequestInterstitial(String location);

	boolean shouldDisplayMoreApps();

	boolean shouldDisplayLoadingViewForMoreApps();

	boolean shouldDisplayInterstitial(String location);

	boolean shouldPauseClickForConfirmation(Chartboost.CBAgeGateConfirmation confirmation);

	void didShowMoreApps();

	void didShowInterstitial(String location);

	void didFailToLoadMoreApps(CBError.CBImpressionError error);

	void didFailToLoadInterstitial(String location, CBError.CBImpressionError error);

	void didFailToRecordClick(String uri, CBError.CBClickError error);

	void didDismissMoreApps();

	void didDismissInterstitial(String location);

	void didCloseMoreApps();

	void didCloseInterstitial(String location);

	void didClickMoreApps();

	void didClickInterstitial(String location);

	void didCacheMoreApps();

	void didCacheInterstitial(String location);
}
