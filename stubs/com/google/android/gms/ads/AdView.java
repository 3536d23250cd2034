// Stand-in for Play Services ads (com.google.android.gms.ads): plain replacement written from this project's calls.
// A banner view that draws nothing and takes no touches; a load makes it ready at once, with no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

public class AdView extends View {

	private AdSize adSize;
	private String adUnitId;
	private boolean loaded = false;
	private boolean destroyed = false;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest adRequest) {
		if (destroyed) {
			return;
		}
		loaded = true;
		requestLayout();
	}

	public void destroy() {
		destroyed = true;
		loaded = false;
	}

	/** As wide as it may be and as high as its size once an ad is loaded; nothing before. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		if (loaded && adSize != null) {
			height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adSize.height,
					getResources().getDisplayMetrics());
		}
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}
}
