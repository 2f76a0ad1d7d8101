package com.lanviro.MusicTimerWidget.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.view.KeyEvent;

import com.lanviro.MusicTimerWidget.activity.MusicTimerSetting;

/**
 * 음악 어플리케이션 서비스. It keeps the player's current track for the widgets and turns the
 * widgets' key_* broadcasts into actions for the chosen player.
 */
public class MusicAppService extends Service {

	/**
	 * This is the stored packageName when no player was chosen. It is also the action that opens
	 * the default player.
	 */
	private static final String DEFAULT_PLAYER = "android.intent.action.MUSIC_PLAYER";

	// Static, so the widgets read them without binding; null (0 for the id) until the player
	// reports a track.
	private static String mTitle;
	private static String mArtist;
	private static long mTrackId;

	public static String getTitle() {
		return mTitle;
	}

	public static String getArtist() {
		return mArtist;
	}

	/**
	 * The current track's media id, matched by widgets 3 and 4 against MediaStore.Audio.Media._ID.
	 */
	public static long getTrackId() {
		return mTrackId;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.android.music.metachanged");
		filter.addAction("com.android.music.playstatechanged");
		filter.addAction("com.lanviro.MusicTimerWidget.key_music");
		filter.addAction("com.lanviro.MusicTimerWidget.key_toggle");
		filter.addAction("com.lanviro.MusicTimerWidget.key_pre");
		filter.addAction("com.lanviro.MusicTimerWidget.key_next");
		filter.addAction("com.lanviro.MusicTimerWidget.changeSetting");
		// The receiver is registered for the service's lifetime, and onDestroy unregisters it.
		registerReceiver(mReceiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Both track changes and play-state changes refresh the stored track.
			if ("com.android.music.metachanged".equals(action)
					|| "com.android.music.playstatechanged".equals(action)) {
				// 곡 정보 저장 후 위젯 갱신
				mTitle = intent.getStringExtra("track");
				mArtist = intent.getStringExtra("artist");
				// A broadcast without these extras sets title and artist to null and the id to 0.
				mTrackId = intent.getLongExtra("id", 0);
				sendBroadcast(new Intent(MusicTimerSetting.WIDGET_UPDATE));
			} else if ("com.lanviro.MusicTimerWidget.key_music".equals(action)) {
				// 선택된 음악 어플 실행
				SharedPreferences settings = getSharedPreferences("checkSetting", MODE_PRIVATE);
				// Without a saved choice this falls back to the default player action.
				String packageName = settings.getString("packageName", DEFAULT_PLAYER);

				Intent musicIntent;
				// The default entry is an action rather than a package, so it cannot go through
				// getLaunchIntentForPackage.
				if (DEFAULT_PLAYER.equals(packageName)) {
					musicIntent = new Intent(DEFAULT_PLAYER);
				} else {
					musicIntent = getPackageManager().getLaunchIntentForPackage(packageName);
				}
				// A player with no launcher activity has nothing to open.
				if (musicIntent != null) {
					// Started from a service, so it needs a task of its own.
					musicIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(musicIntent);
				}
			} else if ("com.lanviro.MusicTimerWidget.key_toggle".equals(action)) {
				sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
			} else if ("com.lanviro.MusicTimerWidget.key_pre".equals(action)) {
				sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
			} else if ("com.lanviro.MusicTimerWidget.key_next".equals(action)) {
				sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
			} else if ("com.lanviro.MusicTimerWidget.changeSetting".equals(action)) {
				// 새 플레이어에 맞게 위젯 버튼 다시 연결
				sendBroadcast(new Intent(MusicTimerSetting.WIDGET_UPDATE));
			}
		}
	};

	/**
	 * Sends a key press, down then up, to the chosen player's media-button receiver, stored by
	 * MusicAppsAdapter as packageName/activityName.
	 */
	private void sendMediaKey(int keyCode) {
		SharedPreferences settings = getSharedPreferences("checkSetting", MODE_PRIVATE);
		// Both halves are read from the same checkSetting preferences that MusicAppsAdapter
		// writes.
		ComponentName component = new ComponentName(settings.getString("packageName", DEFAULT_PLAYER),
				settings.getString("activityName", DEFAULT_PLAYER));

		Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		downIntent.setComponent(component);
		downIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		// The down and up events carry the same key code, so the player sees one complete press.
		sendBroadcast(downIntent);

		Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		upIntent.setComponent(component);
		upIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		sendBroadcast(upIntent);
	}
}
