/*
 * Stand-in for the AdMixer ad library (no registry here serves it): holds the app key and
 * settings the app passes; it loads and shows no ad.
 */
package com.admixer;

public class AdInfo {

	public AdInfo(String appKey) {
	}

	public void setDefaultAdTime(int seconds) {
	}

	public void setMaxRetryCountInSlot(int count) {
	}

	public void setInterstitialTimeout(int seconds) {
	}
}
