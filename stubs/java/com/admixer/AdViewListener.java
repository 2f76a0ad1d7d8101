/*
 * Stand-in for the AdMixer banner listener (no registry here serves it): the callbacks the app
 * implements; the stand-in banner never calls them.
 */
package com.admixer;

public interface AdViewListener {

	void onReceivedAd(String key, AdView adView);

	void onFailedToReceiveAd(int errorCode, String errorMessage, AdView adView);

	void onClickedAd(String key, AdView adView);
}
