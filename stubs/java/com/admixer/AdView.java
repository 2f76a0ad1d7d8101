/*
 * Stand-in for the AdMixer banner view (no registry here serves it): an empty View that takes
 * its place in the ad layout; it loads and shows no ad.
 */
package com.admixer;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public void setAdInfo(AdInfo adInfo, Activity activity) {
	}

	public void setAlwaysShowAdView(boolean always) {
	}

	public void setAdViewListener(AdViewListener listener) {
	}
}
