/*
 * Builds an empty frame in code, puts one smart banner ad in it and starts loading the ad as soon
 * as the activity is created. The ad view is released in onDestroy.
 */
package com.quavetia.camille.irelia;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.vallalor.darius.common.Costanti;

/**
 * The ad wall the menu opens when the player quits (MainSplashscreen2.onBackPressed). It only
 * shows the banner; back closes it.
 */
public class WallActivity extends Activity {

	AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final FrameLayout frameLayout = new FrameLayout(this);
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(Costanti.ADMOB_ID);
		// The width fills the screen and the height wraps the banner, so the frame's default
		// top-left gravity holds it at the top.
		frameLayout.addView(adView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		setContentView(frameLayout);

		adView.loadAd(new AdRequest.Builder().build());
	}

	@Override
	protected void onDestroy() {
		// onCreate has always run before onDestroy, so adView is set here. It is destroyed before
		// the superclass call, while the activity still exists.
		adView.destroy();
		super.onDestroy();
	}
}
