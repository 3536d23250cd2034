// Stand-in for the old Google Analytics tracker (com.google.android.apps.analytics): plain replacement
// written from this project's calls. It keeps what was tracked in lists a test can read; no network.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

	private static GoogleAnalyticsTracker instance;

	/** Pages tracked, in order. */
	public final List<String> pageViews = new ArrayList<String>();
	/** Events tracked, in order, each as "category/action/label/value". */
	public final List<String> events = new ArrayList<String>();

	private String accountId;
	private boolean started = false;

	private GoogleAnalyticsTracker() {
	}

	public static GoogleAnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	public void start(String accountId, int dispatchPeriod, Context context) {
		this.accountId = accountId;
		started = true;
	}

	public void trackEvent(String category, String action, String label, int value) {
		events.add(category + "/" + action + "/" + label + "/" + value);
	}

	public void trackPageView(String page) {
		pageViews.add(page);
	}

	public void stop() {
		started = false;
	}
}
