/*
 * Calls UrlConfig's gateway URL with one HttpHelper GET on an AsyncTask background thread. It
 * hands the body, or a failure, to the callback on the main thread.
 */
package com.co.garridor.sdk.h;

import android.content.Context;
import android.os.AsyncTask;

import com.co.garridor.sdk.b.UrlConfig;

/**
 * 게이트웨이 요청
 *
 */
public class AdInfoDownloadTask extends AsyncTask<Void, Void, String> {
	/** 요청 결과(메인 스레드에서 호출) **/
	public interface RequestCallback {
		void onSuccess(String result);
		void onFailure();
	}

	private final Context context;
	private final RequestCallback callback;

	public AdInfoDownloadTask(Context context, RequestCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	protected String doInBackground(Void... params) {
		return HttpHelper.get(UrlConfig.getGatewayUrl(context));
	}

	@Override
	protected void onPostExecute(String result) {
		// HttpHelper gives null for a failed connection or a non-200 status. An empty 200 body
		// still counts as success.
		if (result != null)
			callback.onSuccess(result);
		else
			callback.onFailure();
	}
}
