/*
 * Stand-in for Google Mobile Ads' ad request (no registry here serves it): built and handed to
 * the stand-in AdView, which loads nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			// This request carries nothing, unlike Google Mobile Ads.
			return new AdRequest();
		}
	}
}
