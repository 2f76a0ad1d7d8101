/*
 * Stand-in for Google Mobile Ads' banner view (no registry here serves it): an empty View that
 * takes its place in the ad layout; it loads and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * This loads nothing, unlike Google Mobile Ads.
	 */
	public void loadAd(AdRequest request) {
	}
}
