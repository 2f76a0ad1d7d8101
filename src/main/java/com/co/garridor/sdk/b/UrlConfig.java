/*
 * Holds shared ad-request settings as public static fields and builds the server endpoints. Each
 * URL getter reads a stored base from the AdHelper preferences and appends a fixed path when that
 * base is non-empty. Otherwise, or when the read throws, it returns a fixed default. Ad-info
 * endpoints use "key_ad_url" and report endpoints use "key_report_url". The gateway getter returns
 * "key_gateway_url" as the whole URL.
 */
package com.co.garridor.sdk.b;

import android.content.Context;
import android.text.TextUtils;

import com.co.garridor.sdk.a.AdHelper;

/**
 * 설정할 정보, URL관련 설정
 */
public final class UrlConfig {
	/** 광고 받기 시도시 상태정보 **/
	public static enum RequestState {
		IDLE,
		RUNNING;
	}

	/** 상태값 **/
	public static RequestState state = RequestState.IDLE;
	public static int retryCount = 0;
	public static String cachedKey = "";

	/** 요청 시간 관련 키 **/
	public static String requestTimeIntervalKey = "request_time_this_day_for_interval_key";
	public static String requestTimeTimeadKey = "request_time_this_day_for_timead_key";
	public static String requestTimeMsKey = "request_time_this_day_MS_key";
	public static String interstitialExitRequestTimeKey = "key_request_time_interst_exit";
	public static String timeadRequestTimeKey = "key_request_time_timead";
	
	/**
	 * Set once in the static block below to paths with no leading slash, so they are relative
	 * paths.
	 */
	public static String adDataDirectory;
	public static String adInfoDirectory;
	public static String noMediaFile;

	static {
		/** 마켓 패키지 목록 **/
		String[] marketPackages = new String[] {
			"com.android.vending"
			, "com.skt.skaf.A000Z00040"				/* T store */ 
		};
		adDataDirectory = "Android/data/com.adsdk/";
		adInfoDirectory = "Android/data/com.adsdk.info/";
		noMediaFile = "Android/data/com.adsdk.info/img/.nomedia";
	}
	
	/* kc인증 정보를 받아오는 url */
	public static String getKcInfoUrl() {
		// A fixed address that no preference can override; it takes no context.
		return "http://api.adservice.example/action/kcinfo.asp";
	}
	
	/* 시간 광고 정보를 받아오는 URL */
	public static String getTimeAdInfoUrl(Context context) {
		try {
			// The base is joined to the path with no separator, so a base ending in "/" yields
			// base + "xml/timeAdInfo", while one without the slash runs the two together.
			String url = AdHelper.getPreference(context, "key_ad_url");
			
			// TextUtils.isEmpty treats null and "" alike, so a missing preference falls through to
			// the default below.
			if (!TextUtils.isEmpty(url)) {
				return url + "xml/timeAdInfo";
			}
		} catch (Exception e) {

		}
		
		// This default is also reached when reading the preference throws, since the catch block
		// does nothing.
		return "http://203.0.113.10:9800/xml/timeAdInfo";
	}
	
	/* 시간 광고 사용 정보를 받아오는 URL */
	public static String getUseTimeAdUrl(Context context) {
		try {
			String url = AdHelper.getPreference(context, "key_ad_url");
			
			if (!TextUtils.isEmpty(url)) {
				return url + "xml/useTimeAd";
			}
		} catch (Exception e) {

		}
		
		return "http://203.0.113.10:9800/xml/useTimeAd";
	}

	/* Gate way URL */
	public static String getGatewayUrl(Context context) {
		try {
			String url = AdHelper.getPreference(context, "key_gateway_url");
			
			if (!TextUtils.isEmpty(url)) {
				// Unlike the other getters, this one returns the stored value whole, with no path
				// appended.
				return url;
			}
		} catch (Exception e) {

		}
		
		return "http://gateway.adsdk.example:10800/1.0/xml/gateway";
	}
	
	/* 전면광고 정보를 받아오는 URL */
	public static String getInterstitialInfoUrl(Context context) {
		try {
			String url = AdHelper.getPreference(context, "key_ad_url");
			
			if (!TextUtils.isEmpty(url)) {
				return url + "xml/interstitialInfo";
			}
		} catch (Exception e) {

		}
		
		return "http://203.0.113.10:9800/xml/interstitialInfo";
	}

	/* 배너 광고 정보를 받아오는 URL */
	public static String getBannerInfoUrl(Context context) {
		try {
			String url = AdHelper.getPreference(context, "key_ad_url");
			
			if (!TextUtils.isEmpty(url)) {
				return url + "xml/bannerInfo";
			}
		} catch (Exception e) {

		}
		
		return "http://203.0.113.10:9800/xml/bannerInfo";
	}
	
	/* 클릭(실행) Report 정보를 보내는 URL */
	public static String getClickReportUrl(Context context) {
		try {
			// Report endpoints read a separate base preference from ad-info endpoints, so the two
			// can point to different servers.
			String url = AdHelper.getPreference(context, "key_report_url");
			
			if (!TextUtils.isEmpty(url)) {
				return url + "xml/report/click";
			}
		} catch (Exception e) {

		}
		
		return "http://203.0.113.10:9800/xml/report/click";
	}
	
	/* Install Report 정보를 보내는 URL */
	public static String getInstallReportUrl(Context context) {
		try {
			String url = AdHelper.getPreference(context, "key_report_url");
			
			if (!TextUtils.isEmpty(url)) {
				return url + "xml/report/install";
			}
		} catch (Exception e) {

		}
		
		return "http://203.0.113.10:9800/xml/report/install";		
	}

	/* SHOW Report 정보를 보내는 URL */
	public static String getShowReportUrl(Context context) {
		try {
			String url = AdHelper.getPreference(context, "key_report_url");
			
			if (!TextUtils.isEmpty(url)) {
				return url + "xml/report/show";
			}
		} catch (Exception e) {

		}
		
		return "http://203.0.113.10:9800/xml/report/show";
	}
	
	/* ExecuteApp Report 정보를 보내는 URL */
	public static String getExecuteAppReportUrl(Context context) {
		try {
			String url = AdHelper.getPreference(context, "key_report_url");
			
			if (!TextUtils.isEmpty(url)) {
				return url + "xml/report/executeApp";
			}
		} catch (Exception e) {

		}
		
		// As in every getter here, the fixed default carries the same path that is appended to a
		// stored base.
		return "http://203.0.113.10:9800/xml/report/executeApp";
	}
}
