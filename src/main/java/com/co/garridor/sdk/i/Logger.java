package com.co.garridor.sdk.i;

import android.util.Log;

/**
 * SDK 로그
 *
 */
public final class Logger {
	/********************************
	 * 로그 출력
	 * @param msg
	 ********************************/
	public static void log(String msg) {
		// Every SDK message goes out at debug level under the single tag ADSDK.
		Log.d("ADSDK", msg);
	}
}
