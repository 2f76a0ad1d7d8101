package com.co.garridor.sdk.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.animation.Animation;

import com.co.garridor.sdk.g.AdInfoModel;
import com.co.garridor.sdk.g.AdResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 광고 공통 정보 및 유틸
 *
 */
public final class AdHelper {
	/** SDK 설정 파일 **/
	private static final String PREF_NAME = "adsdk_pref";

	/** 현재 전면 광고 정보 **/
	private static AdInfoModel currentAdInfo;
	/** 최종 노출 시간, 없으면 -1 **/
	private static long lastShownTime = -1;

	/** createAnimation이 채우는 in/out 애니메이션 **/
	public Animation inAnimation;
	public Animation outAnimation;

	/********************************
	 * SDK 설정값 얻기
	 * @param context
	 * @param key
	 * @return 저장된 값, 없으면 ""
	 ********************************/
	public static String getPreference(Context context, String key) {
		// A missing key gives "", never null, so callers test with TextUtils.isEmpty rather than
		// for null.
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	/********************************
	 * SDK 설정값 저장
	 * @param context
	 * @param key
	 * @param value
	 ********************************/
	public static void setPreference(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is on disk when this returns.
		editor.commit();
	}

	/********************************
	 * dp -> px 변환
	 * @param context
	 * @param dp
	 * @return px
	 ********************************/
	public static int dpToPx(Context context, int dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel. For example, 3 dp at density 1.5
		// is 4.5, and with the 0.5 added the cast gives 5 instead of 4.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/********************************
	 * 앱 내부 파일 읽기
	 * @param context
	 * @param name 파일명
	 * @return 파일 내용, 파일이 없으면 null
	 ********************************/
	public static String readFile(Context context, String name) {
		try {
			// Any failure, including a missing file or a read error, comes back as null and never
			// as an exception.
			return readAll(context.openFileInput(name));
		} catch (Exception e) {
			return null;
		}
	}

	/********************************
	 * 스트림 끝까지 읽고 닫기
	 * @param in
	 * @return UTF-8 내용
	 ********************************/
	public static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;

		// Only the count of bytes read in each pass is copied, so a short final chunk adds no
		// stale bytes.
		while ((read = in.read(buffer)) != -1)
			out.write(buffer, 0, read);

		// This method owns the stream and closes it, so callers must not use it afterwards.
		in.close();

		// The whole body is decoded in one go, so a multi-byte UTF-8 character split across two
		// 4096-byte chunks still decodes intact.
		return out.toString("UTF-8");
	}

	/********************************
	 * 게이트웨이 응답 적용
	 * @param context
	 * @param response
	 * @return 응답이 OK이면 true
	 ********************************/
	public static boolean applyAdResponse(Context context, AdResponse response) {
		// Calling equals on the literal also treats a null result as not OK.
		if (!"OK".equals(response.getResult()))
			return false;

		// The answer names the base URLs that UrlConfig appends its paths to.
		setPreference(context, "key_ad_url", response.getAdUrl());
		setPreference(context, "key_report_url", response.getReportUrl());

		return true;
	}

	/********************************
	 * 현재 전면 광고 정보로 설정
	 * @param adInfo
	 ********************************/
	public static void applyAdInfo(AdInfoModel adInfo) {
		// This replaces any earlier info, and passing null clears it.
		currentAdInfo = adInfo;
	}

	/********************************
	 * 최종 노출 시간 얻기
	 * @return 최종 노출 시간, 없으면 -1
	 ********************************/
	public static long getLastShownTime() {
		return lastShownTime;
	}

	/********************************
	 * 최종 노출 시간 설정
	 * @param context
	 * @param time
	 ********************************/
	public static void setLastShownTime(Context context, long time) {
		// The static field lasts only as long as the process, while the preference keeps the time
		// on disk.
		lastShownTime = time;
		setPreference(context, "key_last_shown_time", String.valueOf(time));
	}

	/********************************
	 * 경과시간중 여부 설정
	 * @param context
	 * @param isin
	 ********************************/
	public static void setSubIsin(Context context, boolean isin) {
		// This is stored as the text "true" or "false".
		setPreference(context, "key_sub_isin", String.valueOf(isin));
	}
}
