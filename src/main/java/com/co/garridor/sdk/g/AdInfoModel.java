/*
 * Holds the exit-ad list that AdParser.parseAdInfo builds, one immutable Ad per ad element,
 * carrying its id, image and link attributes.
 */
package com.co.garridor.sdk.g;

import java.util.List;

/**
 * 전면 광고 정보(광고 목록)
 *
 */
public class AdInfoModel {
	/** 광고 하나 **/
	public static class Ad {
		/**
		 * An attribute missing from the element leaves its field null.
		 */
		private final String id;
		private final String imageUrl;
		private final String linkUrl;

		public Ad(String id, String imageUrl, String linkUrl) {
			this.id = id;
			this.imageUrl = imageUrl;
			this.linkUrl = linkUrl;
		}

		public String getId() {
			return id;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public String getLinkUrl() {
			return linkUrl;
		}
	}

	/**
	 * Kept exactly as passed in: an ArrayList in document order, empty when the root has no ad
	 * elements.
	 */
	private final List<Ad> ads;

	public AdInfoModel(List<Ad> ads) {
		this.ads = ads;
	}

	public List<Ad> getAds() {
		return ads;
	}
}
