/*
 * Stand-in for the AdMixer interstitial listener (no registry here serves it): the callbacks the
 * app implements; the stand-in interstitial never calls them.
 */
package com.admixer;

public interface InterstitialAdListener {

	void onRightClicked(String key, InterstitialAd ad);

	void onLeftClicked(String key, InterstitialAd ad);

	void onInterstitialAdShown(String key, InterstitialAd ad);

	void onInterstitialAdReceived(String key, InterstitialAd ad);

	void onInterstitialAdFailedToReceive(int errorCode, String errorMessage, InterstitialAd ad);

	void onInterstitialAdClosed(InterstitialAd ad);
}
