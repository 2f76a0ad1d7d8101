package com.co.garridor.sdk.h;

import android.content.Context;
import android.os.AsyncTask;

import com.co.garridor.sdk.a.AdHelper;
import com.co.garridor.sdk.b.UrlConfig;

import java.io.FileOutputStream;

/**
 * 전면 광고 정보 xml 받기, interstitial_exit_info_xml.xml 파일로 저장
 *
 */
public class AdInfoFetchTask extends AsyncTask<Void, Void, String> {
	/** 받기 결과(메인 스레드에서 호출) **/
	public interface FetchCallback {
		void onFetched(Context context, String result);
		void onFailed(Context context);
	}

	private final Context context;
	private final FetchCallback callback;
	/**
	 * prepare sets this, and doInBackground reads it on the worker thread.
	 */
	private String url;

	public AdInfoFetchTask(Context context, FetchCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	/********************************
	 * 요청 준비(요청 URL 결정)
	 ********************************/
	public void prepare() {
		// This must run before execute. Otherwise url stays null, new URL throws inside
		// HttpHelper, and the task reports onFailed.
		url = UrlConfig.getInterstitialInfoUrl(context);
	}

	@Override
	protected String doInBackground(Void... params) {
		String xml = HttpHelper.get(url);

		if (xml == null)
			return null;

		// ExitAdManager.loadExitInfo reads this file back, so it is written before onFetched. Its
		// time is the day's successful receive that DeviceInfo.hasSuccessfulReceiveToday checks.
		try {
			// MODE_PRIVATE replaces any earlier file with the new answer.
			FileOutputStream out = context.openFileOutput("interstitial_exit_info_xml.xml", Context.MODE_PRIVATE);
			out.write(xml.getBytes("UTF-8"));
			out.close();
			AdHelper.setPreference(context, "key_last_receive_time", String.valueOf(System.currentTimeMillis()));
		} catch (Exception e) {
			// A failed write reports failure. Because the receive time is saved only after the
			// write, the day is not marked as received.
			return null;
		}

		return xml;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null)
			callback.onFetched(context, result);
		else
			callback.onFailed(context);
	}
}
