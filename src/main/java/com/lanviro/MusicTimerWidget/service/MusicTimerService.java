package com.lanviro.MusicTimerWidget.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import com.lanviro.MusicTimerWidget.activity.MusicTimerSetting;
import com.lanviro.MusicTimerWidget.util.Utils;

/**
 * 음악 종료 타이머 서비스. It runs while a timer is set (Utils.isTimerPlayed looks for this
 * class) and at the "duringTime" deadline, on the elapsedRealtime clock, pauses the chosen player.
 */
public class MusicTimerService extends Service {

	private Handler mHandler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// duringTime is a deadline on the elapsedRealtime clock, not a length. A timer 60000 ms
		// ahead is sent as elapsedRealtime() + 60000. A missing extra gives 0, which lies in the
		// past, so the end runs at once.
		long duringTime = intent.getLongExtra("duringTime", 0);

		// A new start replaces the pending end.
		mHandler.removeCallbacks(mTimerEnd);
		// A negative delay means the deadline has passed, and the end runs on the next loop pass.
		mHandler.postDelayed(mTimerEnd, duringTime - SystemClock.elapsedRealtime());

		// 위젯에 종료 시간 표시
		sendBroadcast(new Intent(MusicTimerSetting.WIDGET_UPDATE));

		// A killed process is not restarted with a null intent, which getLongExtra above could not
		// take.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Stopped before the deadline: the end is dropped and nothing is paused.
		mHandler.removeCallbacks(mTimerEnd);
		super.onDestroy();
	}

	/**
	 * 타이머 종료: pause the player, clear the end time, update the widgets, show the popup.
	 */
	private Runnable mTimerEnd = new Runnable() {

		@Override
		public void run() {
			SharedPreferences settings = getSharedPreferences("checkSetting", MODE_PRIVATE);
			String packageName = settings.getString("packageName", "android.intent.action.MUSIC_PLAYER");

			// The pause action sits at the same index as the player in MUSIC_CLASS. Entry 0, also
			// used for any other player, is the music service command, which needs "command".
			int index = 0;
			// The loop starts at 1 so that entry 0 stays the fallback for any player not listed.
			for (int i = 1; i < MusicTimerSetting.MUSIC_CLASS.length; i++) {
				if (MusicTimerSetting.MUSIC_CLASS[i].equals(packageName)) {
					index = i;
					break;
				}
			}

			Intent pauseIntent = new Intent(MusicTimerSetting.PAUSE_ACTION_ARRAY[index]);
			if (index == 0) {
				pauseIntent.putExtra("command", "pause");
			}
			sendBroadcast(pauseIntent);

			// 종료 시간 초기화
			Utils.initEndTime(MusicTimerService.this);
			sendBroadcast(new Intent(MusicTimerSetting.WIDGET_UPDATE));

			// The popup shows unless it was turned off, and a missing setting counts as on.
			if (settings.getBoolean("endpopup", true)) {
				Utils.showEndPopup(MusicTimerService.this);
			}

			// Stopping here ends the running state that Utils.isTimerPlayed looks for.
			stopSelf();
		}
	};
}
