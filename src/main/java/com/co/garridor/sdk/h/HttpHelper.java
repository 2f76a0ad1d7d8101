package com.co.garridor.sdk.h;

import com.co.garridor.sdk.a.AdHelper;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 광고 서버 HTTP 요청
 *
 */
final class HttpHelper {
	/********************************
	 * GET 요청(백그라운드 스레드에서 호출)
	 * @param url
	 * @return 응답 본문, 실패(응답 없음, 200 아님)시 null
	 ********************************/
	static String get(String url) {
		HttpURLConnection conn = null;

		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each get 10 seconds, so a silent server ends the call instead
			// of holding the task's thread.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);

			// Any status other than 200 gives null, including other 2xx codes.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;

			return AdHelper.readAll(conn.getInputStream());
		} catch (Exception e) {
			return null;
		} finally {
			// The connection is released on every path, including the early return and exceptions.
			if (conn != null)
				conn.disconnect();
		}
	}
}
