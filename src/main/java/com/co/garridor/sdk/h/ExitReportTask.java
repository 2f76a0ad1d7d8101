/*
 * Sends the show report as a GET to UrlConfig.getShowReportUrl on a background thread. It passes
 * the response body, or a failure, to the callback on the main thread.
 */
package com.co.garridor.sdk.h;

import android.content.Context;
import android.os.AsyncTask;

import com.co.garridor.sdk.b.UrlConfig;

/**
 * 전면 광고 노출(show) report 보내기
 *
 */
public class ExitReportTask extends AsyncTask<Void, Void, String> {
	/** report 결과(메인 스레드에서 호출) **/
	public interface ReportCallback {
		void onSuccess(String result);
		void onFailure();
	}

	private final Context context;
	private final ReportCallback callback;

	public ExitReportTask(Context context, ReportCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	protected String doInBackground(Void... params) {
		// The URL is looked up in doInBackground, off the main thread, each time the task runs.
		return HttpHelper.get(UrlConfig.getShowReportUrl(context));
	}

	@Override
	protected void onPostExecute(String result) {
		// The body is not checked here. Any 200 answer, even an empty one, reaches onSuccess.
		if (result != null)
			callback.onSuccess(result);
		else
			callback.onFailure();
	}
}
