/*
 * Stand-in for the AdMixer interstitial (no registry here serves it): takes the app's settings
 * and listener; starting it loads and shows no ad.
 */
package com.admixer;

import android.app.Activity;
import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdInfo(AdInfo adInfo, Activity activity) {
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
	}

	public void startInterstitial() {
	}
}
