package com.co.garridor.sdk.g;

/**
 * 게이트웨이 응답
 *
 */
public class AdResponse {
	/**
	 * Each field is null when the response tag lacks that attribute, and applyAdResponse treats a
	 * null result as not OK.
	 */
	private final String result;
	private final String adUrl;
	private final String reportUrl;

	/********************************
	 * @param result "OK"이면 정상
	 * @param adUrl 광고 정보 base URL
	 * @param reportUrl report base URL
	 ********************************/
	public AdResponse(String result, String adUrl, String reportUrl) {
		this.result = result;
		this.adUrl = adUrl;
		this.reportUrl = reportUrl;
	}

	public String getResult() {
		return result;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public String getReportUrl() {
		return reportUrl;
	}
}
