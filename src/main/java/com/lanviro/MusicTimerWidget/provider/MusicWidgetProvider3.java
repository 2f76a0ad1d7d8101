/*
 * Draws and wires a home-screen music widget: on widget broadcasts it starts MusicAppService and
 * redraws every instance of this provider. Each redraw reads the current title, artist and track
 * id from static getters on MusicAppService. It takes the timer state from Utils and the
 * background and text colour from the "checkSetting" preferences, then looks up album art through
 * MediaStore. Button clicks are bound to broadcasts chosen by the player package stored in
 * preferences. The drawing, linking and lookup helpers read the context that onReceive keeps in
 * the static mContext field, so they rely on onReceive having run first.
 */
package com.lanviro.MusicTimerWidget.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TimePicker;

import com.lanviro.MusicTimerWidget.R;
import com.lanviro.MusicTimerWidget.activity.MusicTimerMain;
import com.lanviro.MusicTimerWidget.activity.MusicTimerSetting;
import com.lanviro.MusicTimerWidget.activity.ProgressActivity;
import com.lanviro.MusicTimerWidget.service.MusicAppService;
import com.lanviro.MusicTimerWidget.util.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements the TimePicker listener only to capture a duration in mSettingHour and
 * mSettingMinute, which getTimeText adds to the current time when no timer is running.
 */
public class MusicWidgetProvider3 extends AppWidgetProvider implements
		TimePicker.OnTimeChangedListener {
	static final String TAG = "ican2453";

	/**
	 * Extra key under which the built-in player's toggle intent carries its "togglepause" command.
	 */
	private static final String CMDNAME = "command";

	private static int sensorNum;
	/**
	 * Decode options shared across calls: getArtworkQuick sets inJustDecodeBounds to read only the
	 * image size, then clears it for the real decode, so both fields must be reset in that order
	 * on every call.
	 */
	private static final BitmapFactory.Options sBitmapOptionsCache = new BitmapFactory.Options();
	/**
	 * Base content URI for album art; getArtworkQuick appends an album id to it.
	 */
	private static final Uri sArtworkUri = Uri
			.parse("content://media/external/audio/albumart");
	/**
	 * Set on every onReceive and read by helpers that are also handed a context argument; being
	 * static, it is visible to whichever instance draws.
	 */
	private static Context mContext;
	
	/**
	 * Parallel lists filled by getMusicInfo: entry i of mAlbumartIDList is the album id of the
	 * track whose id is entry i of mMusicIDList.
	 */
	public ArrayList<String> mMusicIDList;
	public ArrayList<String> mAlbumartIDList;

	// 시간 설정
	private boolean isSettingChecked = false;
	/**
	 * Duration picked in a TimePicker, in hours and minutes; both stay 0 until onTimeChanged is
	 * called on this instance.
	 */
	private int mSettingHour = 0;
	private int mSettingMinute = 0;

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		// Stored before any branch below runs, since the redraw helpers read mContext rather than
		// their context argument.
		mContext = context;

		// The standard update, a vendor resize broadcast and the app's own refresh broadcast all
		// lead to the same full redraw.
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)
				|| "com.sec.android.widgetapp.APPWIDGET_RESIZE".equals(action)
				|| "com.lanviro.MusicTimerWidget.widget_update".equals(action)) {
			// 업데이트 => 위젯 생성
			Intent serviceIntent = new Intent(context, MusicAppService.class);
			// Title, artist and track id are read later from static getters on MusicAppService.
			context.startService(serviceIntent);

			// Ids come from the manager for this class rather than from the intent extras, so a
			// broadcast without EXTRA_APPWIDGET_IDS still redraws every placed instance of this
			// provider.
			int[] appWidgetIds = null;
			try {
				AppWidgetManager appWidgetManager = AppWidgetManager
						.getInstance(context);
				ComponentName thisAppWidgetComponentName = new ComponentName(
						context.getPackageName(), MusicWidgetProvider3.class
								.getName());
				appWidgetIds = appWidgetManager
						.getAppWidgetIds(thisAppWidgetComponentName);
				if (appWidgetIds != null && appWidgetIds.length > 0) {
					Log.d(TAG, "appWidgetIds != null && appWidgetIds.length > 0");
					onUpdate(context, appWidgetManager, appWidgetIds);
				}
			} catch (Exception e) {
				// Any failure while redrawing is logged and swallowed, so onReceive still reaches
				// the base dispatch below.
				Log.e(TAG, "widget redraw failed", e);
			}
		} else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			// Deleted instance ids arrive only as extras; a missing bundle or an empty array skips
			// onDeleted.
			final Bundle extras = intent.getExtras();
			if (extras != null) {
				int[] appWidgetIds = extras
						.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
				if (appWidgetIds != null && appWidgetIds.length > 0) {
					this.onDeleted(context, appWidgetIds);
				}
			}
		} else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
			this.onEnabled(context);
			SharedPreferences selectSetting = context.getSharedPreferences(
					"checkSetting", Context.MODE_PRIVATE);
			// When an instance is enabled, ProgressActivity opens unless "isSelectMusic" is
			// already true in preferences; the flag defaults to false.
			boolean selectState = selectSetting.getBoolean("isSelectMusic",
					false);
			if (!selectState) {
				Intent appSelectIntent = new Intent(context,
						ProgressActivity.class);

				appSelectIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				// A receiver context has no activity task, so FLAG_ACTIVITY_NEW_TASK is required
				// for startActivity here.
				appSelectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				context.startActivity(appSelectIntent);
			}
			// The service is started whether or not the selection screen was shown.
			Intent serviceIntent = new Intent(context, MusicAppService.class);
			context.startService(serviceIntent);
		} else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
			this.onDisabled(context);
		}

		// AppWidgetProvider's own dispatch runs after the branches above, so for the standard
		// widget actions its callbacks (onUpdate, onDeleted, onEnabled, onDisabled) can run here
		// as well as in the explicit calls.
		super.onReceive(context, intent);

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Every given id receives the same RemoteViews, so all instances look identical.
		defaultAppWidget(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Builds one RemoteViews for album_appwidget3 from the current playback, timer and preference
	 * state and pushes it; each call sets every view again rather than patching the previous
	 * state.
	 */
	private void defaultAppWidget(Context context,
			AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		final Resources res = context.getResources();
		final RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.album_appwidget3);

		// 타이머
		if (!Utils.isTimerPlayed(context)) {
			views.setViewVisibility(R.id.timer3, View.GONE);
		} else {
			views.setViewVisibility(R.id.timer3, View.VISIBLE);
			// This branch runs only while a timer is active, so getTimeText takes its end-time
			// path and shows when the timer ends.
			views.setTextViewText(R.id.timer3, getTimeText());
		}

		// 제목
		if (MusicAppService.getTitle() == null) {
			// 텍스트 표시 안함
			views.setViewVisibility(R.id.title3, View.GONE);
		} else {
			// Only a null title hides the view; an empty string is still shown as empty text.
			views.setViewVisibility(R.id.title3, View.VISIBLE);
			views.setTextViewText(R.id.title3, MusicAppService.getTitle());
		}

		// 가수
		if (MusicAppService.getArtist() == null) {
			// A null artist shows the placeholder string but leaves the view's visibility as the
			// layout sets it.
			views.setTextViewText(R.id.artist3,
					res.getText(R.string.widget_initial_text));
		} else {
			views.setViewVisibility(R.id.artist3, View.VISIBLE);
			views.setTextViewText(R.id.artist3, MusicAppService.getArtist());
		}

		// 배경화면
		SharedPreferences setting = mContext.getSharedPreferences(
				"checkSetting", Context.MODE_PRIVATE);
		// The background defaults to transparent when the preference was never saved, which hides
		// album_bg3.
		boolean isTransparent = setting.getBoolean("transparent", true);
		if (isTransparent) {
			// 이미지 숨기기
			views.setViewVisibility(R.id.album_bg3, View.GONE);
		} else {
			// 이미지 표시
			views.setViewVisibility(R.id.album_bg3, View.VISIBLE);
		}

		// 글자 색상
		AudioManager audio = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		// Text colour defaults to white; a stored value that matches none of the branches below
		// leaves text colours and button icons as the layout defines them.
		int colorType = setting.getInt("colorType", MusicTimerSetting.WHITE);
		// Each colour branch sets the three text colours and picks an icon set whose resource
		// names differ only by suffix; the play button shows pause while AudioManager reports
		// music active, so the icon reflects state only as of this redraw.
		if (colorType == MusicTimerSetting.BLACK) {
			views.setTextColor(R.id.title3, Color.BLACK);
			views.setTextColor(R.id.artist3, Color.BLACK);
			views.setTextColor(R.id.timer3, Color.BLACK);
			if (audio.isMusicActive()) {
				views.setImageViewResource(R.id.control_play3,
						R.drawable.ic_appwidget_music_pause_b);
			} else {
				views.setImageViewResource(R.id.control_play3,
						R.drawable.ic_appwidget_music_play_b);
			}
			views.setImageViewResource(R.id.control_music3,
					R.drawable.ic_appwidget_music_duration_b);
			views.setImageViewResource(R.id.control_pre3,
					R.drawable.ic_appwidget_music_prev_b);
			views.setImageViewResource(R.id.control_next3,
					R.drawable.ic_appwidget_music_next_b);
			views.setImageViewResource(R.id.control_timer3,
					R.drawable.ic_tab_history_selected2_b);
		} else if (colorType == MusicTimerSetting.WHITE) {
			views.setTextColor(R.id.title3, Color.WHITE);
			views.setTextColor(R.id.artist3, Color.WHITE);
			views.setTextColor(R.id.timer3, Color.WHITE);
			if (audio.isMusicActive()) {
				views.setImageViewResource(R.id.control_play3,
						R.drawable.ic_appwidget_music_pause);
			} else {
				views.setImageViewResource(R.id.control_play3,
						R.drawable.ic_appwidget_music_play);
			}
			views.setImageViewResource(R.id.control_music3,
					R.drawable.ic_appwidget_music_duration);
			views.setImageViewResource(R.id.control_pre3,
					R.drawable.ic_appwidget_music_prev);
			views.setImageViewResource(R.id.control_next3,
					R.drawable.ic_appwidget_music_next);
			views.setImageViewResource(R.id.control_timer3,
					R.drawable.ic_tab_history_selected2);
		} else if (colorType == MusicTimerSetting.YELLOW) {
			views.setTextColor(R.id.title3, Color.YELLOW);
			views.setTextColor(R.id.artist3, Color.YELLOW);
			views.setTextColor(R.id.timer3, Color.YELLOW);
			if (audio.isMusicActive()) {
				views.setImageViewResource(R.id.control_play3,
						R.drawable.ic_appwidget_music_pause_y);
			} else {
				views.setImageViewResource(R.id.control_play3,
						R.drawable.ic_appwidget_music_play_y);
			}
			views.setImageViewResource(R.id.control_music3,
					R.drawable.ic_appwidget_music_duration_y);
			views.setImageViewResource(R.id.control_pre3,
					R.drawable.ic_appwidget_music_prev_y);
			views.setImageViewResource(R.id.control_next3,
					R.drawable.ic_appwidget_music_next_y);
			views.setImageViewResource(R.id.control_timer3,
					R.drawable.ic_tab_history_selected2_y);
		} else if (colorType == MusicTimerSetting.PINK) {
			// Color.rgb builds an opaque colour from the three components given.
			views.setTextColor(R.id.title3, Color.rgb(0xFF, 0x14, 0x93));
			views.setTextColor(R.id.artist3, Color.rgb(0xFF, 0x14, 0x93));
			views.setTextColor(R.id.timer3, Color.rgb(0xFF, 0x14, 0x93));
			if (audio.isMusicActive()) {
				views.setImageViewResource(R.id.control_play3,
						R.drawable.ic_appwidget_music_pause_p);
			} else {
				views.setImageViewResource(R.id.control_play3,
						R.drawable.ic_appwidget_music_play_p);
			}
			views.setImageViewResource(R.id.control_music3,
					R.drawable.ic_appwidget_music_duration_p);
			views.setImageViewResource(R.id.control_pre3,
					R.drawable.ic_appwidget_music_prev_p);
			views.setImageViewResource(R.id.control_next3,
					R.drawable.ic_appwidget_music_next_p);
			views.setImageViewResource(R.id.control_timer3,
					R.drawable.ic_tab_history_selected2_p);
		} else if (colorType == MusicTimerSetting.BLUE) {
			views.setTextColor(R.id.title3, Color.rgb(0, 0, 0xCC));
			views.setTextColor(R.id.artist3, Color.rgb(0, 0, 0xCC));
			views.setTextColor(R.id.timer3, Color.rgb(0, 0, 0xCC));
			if (audio.isMusicActive()) {
				views.setImageViewResource(R.id.control_play3,
						R.drawable.ic_appwidget_music_pause_l);
			} else {
				views.setImageViewResource(R.id.control_play3,
						R.drawable.ic_appwidget_music_play_l);
			}
			views.setImageViewResource(R.id.control_music3,
					R.drawable.ic_appwidget_music_duration_l);
			views.setImageViewResource(R.id.control_pre3,
					R.drawable.ic_appwidget_music_prev_l);
			views.setImageViewResource(R.id.control_next3,
					R.drawable.ic_appwidget_music_next_l);
			views.setImageViewResource(R.id.control_timer3,
					R.drawable.ic_tab_history_selected2_l);
		} else if (colorType == MusicTimerSetting.GREEN) {
			views.setTextColor(R.id.title3, Color.rgb(0x2B, 0xFF, 0));
			views.setTextColor(R.id.artist3, Color.rgb(0x2B, 0xFF, 0));
			views.setTextColor(R.id.timer3, Color.rgb(0x2B, 0xFF, 0));
			if (audio.isMusicActive()) {
				views.setImageViewResource(R.id.control_play3,
						R.drawable.ic_appwidget_music_pause_g);
			} else {
				views.setImageViewResource(R.id.control_play3,
						R.drawable.ic_appwidget_music_play_g);
			}
			views.setImageViewResource(R.id.control_music3,
					R.drawable.ic_appwidget_music_duration_g);
			views.setImageViewResource(R.id.control_pre3,
					R.drawable.ic_appwidget_music_prev_g);
			views.setImageViewResource(R.id.control_next3,
					R.drawable.ic_appwidget_music_next_g);
			views.setImageViewResource(R.id.control_timer3,
					R.drawable.ic_tab_history_selected2_g);
		} else if (colorType == MusicTimerSetting.RED) {
			views.setTextColor(R.id.title3, Color.RED);
			views.setTextColor(R.id.artist3, Color.RED);
			views.setTextColor(R.id.timer3, Color.RED);
			if (audio.isMusicActive()) {
				views.setImageViewResource(R.id.control_play3,
						R.drawable.ic_appwidget_music_pause_r);
			} else {
				views.setImageViewResource(R.id.control_play3,
						R.drawable.ic_appwidget_music_play_r);
			}
			views.setImageViewResource(R.id.control_music3,
					R.drawable.ic_appwidget_music_duration_r);
			views.setImageViewResource(R.id.control_pre3,
					R.drawable.ic_appwidget_music_prev_r);
			views.setImageViewResource(R.id.control_next3,
					R.drawable.ic_appwidget_music_next_r);
			views.setImageViewResource(R.id.control_timer3,
					R.drawable.ic_tab_history_selected2_r);
		} else if (colorType == MusicTimerSetting.SKY) {
			views.setTextColor(R.id.title3, Color.CYAN);
			views.setTextColor(R.id.artist3, Color.CYAN);
			views.setTextColor(R.id.timer3, Color.CYAN);
			if (audio.isMusicActive()) {
				views.setImageViewResource(R.id.control_play3,
						R.drawable.ic_appwidget_music_pause_s);
			} else {
				views.setImageViewResource(R.id.control_play3,
						R.drawable.ic_appwidget_music_play_s);
			}
			views.setImageViewResource(R.id.control_music3,
					R.drawable.ic_appwidget_music_duration_s);
			views.setImageViewResource(R.id.control_pre3,
					R.drawable.ic_appwidget_music_prev_s);
			views.setImageViewResource(R.id.control_next3,
					R.drawable.ic_appwidget_music_next_s);
			views.setImageViewResource(R.id.control_timer3,
					R.drawable.ic_tab_history_selected2_s);
		} else if (colorType == MusicTimerSetting.PURPLE) {
			views.setTextColor(R.id.title3, Color.rgb(0x57, 0x1C, 0xA1));
			views.setTextColor(R.id.artist3, Color.rgb(0x57, 0x1C, 0xA1));
			views.setTextColor(R.id.timer3, Color.rgb(0x57, 0x1C, 0xA1));
			if (audio.isMusicActive()) {
				views.setImageViewResource(R.id.control_play3,
						R.drawable.ic_appwidget_music_pause_u);
			} else {
				views.setImageViewResource(R.id.control_play3,
						R.drawable.ic_appwidget_music_play_u);
			}
			views.setImageViewResource(R.id.control_music3,
					R.drawable.ic_appwidget_music_duration_u);
			views.setImageViewResource(R.id.control_pre3,
					R.drawable.ic_appwidget_music_prev_u);
			views.setImageViewResource(R.id.control_next3,
					R.drawable.ic_appwidget_music_next_u);
			views.setImageViewResource(R.id.control_timer3,
					R.drawable.ic_tab_history_selected2_u);
		} 

		// 앨범아트
		Bitmap bm = getArtworkQuick(mContext, MusicAppService.getTrackId(),
				200, 200);
		// Found art replaces the duration icon that the colour branch set, because this call comes
		// after it; the 200 by 200 request yields a 199 by 199 bitmap after getArtworkQuick's
		// adjustment.
		if (bm != null)
			views.setImageViewBitmap(R.id.control_music3, bm);

		// Click bindings are rebuilt on each redraw because every redraw sends a fresh
		// RemoteViews.
		linkButtons(context, views, false);
		pushUpdate(context, appWidgetManager, appWidgetIds, views);

	}

	/**
	 * Link up various button actions using {@link PendingIntent}.
	 */
	private void linkButtons(Context context, RemoteViews views,
			boolean playerActive) {
		// 100 means no stored player class matched, which selects the app's own key broadcasts
		// below.
		int musicPosition = 100;
		PendingIntent pendingIntent;

		Intent timerIntent = new Intent(context, MusicTimerMain.class);

		// Request code 0 and flags 0 are used throughout; the PendingIntents stay distinct because
		// each uses a different action, and since extras are not part of PendingIntent identity,
		// an existing one with the same action keeps the extras it was first made with.
		pendingIntent = PendingIntent.getActivity(context, 0, timerIntent, 0);
		views.setOnClickPendingIntent(R.id.control_timer3, pendingIntent);

		SharedPreferences selectSetting = mContext.getSharedPreferences(
				"checkSetting", Context.MODE_PRIVATE);
		// The default value marks the built-in player choice, which the first branch handles.
		String packageName = selectSetting.getString("packageName",
				"android.intent.action.MUSIC_PLAYER");

		// The search starts at index 1, so musicPosition ends as 100 when nothing matches, or as an
		// index from 1 up to the last MUSIC_CLASS entry.
		for (int i = 1; i < MusicTimerSetting.MUSIC_CLASS.length; ++i) {
			if (MusicTimerSetting.MUSIC_CLASS[i].equals(packageName)) {
				musicPosition = i;
				break;
			}
		}

		// Built-in player: the transport buttons use the first entries of the action arrays, with
		// the toggle carrying the "togglepause" command.
		if ("android.intent.action.MUSIC_PLAYER".equals(packageName)) {
			Intent musicIntent = new Intent("com.lanviro.MusicTimerWidget.key_music");
			pendingIntent = PendingIntent.getBroadcast(context, 0, musicIntent,
					0);
			views.setOnClickPendingIntent(R.id.album_appwidget3, pendingIntent);
			views.setOnClickPendingIntent(R.id.text_appwidget3, pendingIntent);

			Intent toggleIntent1 = new Intent(
					MusicTimerSetting.TOGGLE_ACTION_ARRAY[0]);
			toggleIntent1.putExtra(CMDNAME, "togglepause");
			pendingIntent = PendingIntent.getBroadcast(context, 0,
					toggleIntent1, 0);
			views.setOnClickPendingIntent(R.id.control_play3, pendingIntent);

			Intent previousIntent1 = new Intent(
					MusicTimerSetting.PREVIOUS_ACTION_ARRAY[0]);
			pendingIntent = PendingIntent.getBroadcast(context, 0,
					previousIntent1, 0);
			views.setOnClickPendingIntent(R.id.control_pre3, pendingIntent);

			Intent nextIntent1 = new Intent(
					MusicTimerSetting.NEXT_ACTION_ARRAY[0]);
			pendingIntent = PendingIntent.getBroadcast(context, 0, nextIntent1,
					0);
			views.setOnClickPendingIntent(R.id.control_next3, pendingIntent);

		} else if (musicPosition == 0 || musicPosition == 100) {
			Intent musicIntent = new Intent("com.lanviro.MusicTimerWidget.key_music");
			pendingIntent = PendingIntent.getBroadcast(context, 0, musicIntent,
					0);
			views.setOnClickPendingIntent(R.id.album_appwidget3, pendingIntent);
			views.setOnClickPendingIntent(R.id.text_appwidget3, pendingIntent);

			Intent toggleIntent2 = new Intent("com.lanviro.MusicTimerWidget.key_toggle");
			pendingIntent = PendingIntent.getBroadcast(context, 0,
					toggleIntent2, 0);
			views.setOnClickPendingIntent(R.id.control_play3, pendingIntent);

			Intent previousIntent2 = new Intent("com.lanviro.MusicTimerWidget.key_pre");
			pendingIntent = PendingIntent.getBroadcast(context, 0,
					previousIntent2, 0);
			views.setOnClickPendingIntent(R.id.control_pre3, pendingIntent);

			Intent nextIntent2 = new Intent("com.lanviro.MusicTimerWidget.key_next");
			pendingIntent = PendingIntent.getBroadcast(context, 0, nextIntent2,
					0);
			views.setOnClickPendingIntent(R.id.control_next3, pendingIntent);

		} else {
			// 타 뮤직플레이어

			Intent musicIntent = new Intent("com.lanviro.MusicTimerWidget.key_music");
			// For another player, the album and text areas still send the app's music broadcast;
			// only the transport buttons use that player's actions.
			pendingIntent = PendingIntent.getBroadcast(context, 0, musicIntent,
					0);
			views.setOnClickPendingIntent(R.id.album_appwidget3, pendingIntent);
			views.setOnClickPendingIntent(R.id.text_appwidget3, pendingIntent);

			// musicPosition indexes TOGGLE, PREVIOUS and NEXT action arrays, so each must have an
			// entry for every MUSIC_CLASS index that can match.
			Intent toggleIntent3 = new Intent(
					MusicTimerSetting.TOGGLE_ACTION_ARRAY[musicPosition]);
			pendingIntent = PendingIntent.getBroadcast(context, 0,
					toggleIntent3, 0);
			views.setOnClickPendingIntent(R.id.control_play3, pendingIntent);

			Intent previousIntent3 = new Intent(
					MusicTimerSetting.PREVIOUS_ACTION_ARRAY[musicPosition]);
			pendingIntent = PendingIntent.getBroadcast(context, 0,
					previousIntent3, 0);
			views.setOnClickPendingIntent(R.id.control_pre3, pendingIntent);

			Intent nextIntent3 = new Intent(
					MusicTimerSetting.NEXT_ACTION_ARRAY[musicPosition]);
			pendingIntent = PendingIntent.getBroadcast(context, 0, nextIntent3,
					0);
			views.setOnClickPendingIntent(R.id.control_next3, pendingIntent);
		}

	}

	/**
	 * Update all active widget instances by pushing changes
	 */
	private void pushUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds, RemoteViews views) {
		// Update specific list of appWidgetIds if given, otherwise default to
		// all

		if (appWidgetManager == null) {
			// A null manager is replaced with the context's instance, so callers may pass null.
			appWidgetManager = AppWidgetManager.getInstance(context);
		}

		if (appWidgetIds != null) {
			appWidgetManager.updateAppWidget(appWidgetIds, views);
		} else {
			// Null ids update every instance of this provider class through its ComponentName.
			appWidgetManager
					.updateAppWidget(new ComponentName(context, getClass()),
							views);
		}
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// Stores the picked values only; the widget text changes at the next redraw.
		mSettingHour = hourOfDay;
		mSettingMinute = minute;
	}

	private int getDuringMinute() {
		// Example: 1 hour 30 minutes gives 90.
		return mSettingHour * 60 + mSettingMinute;
	}
	
	private String getTimeText() {
		
		long time = System.currentTimeMillis();
		// With a timer running, the shown time is its stored end time; otherwise it is now plus
		// the picked duration, e.g. 90 minutes adds 1000 * 90 * 60 = 5,400,000 ms.
		if (Utils.isTimerPlayed(mContext))
			time = Utils.getEndTime(mContext);
		else
			time += (1000L * (getDuringMinute() * 60));

		// Only hour of day and minute are read from the local calendar, so the text is a 24-hour
		// clock time with no date, each part passed through Utils.transferTime before joining.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);

		return "~ " + Utils.transferTime(hour) + " : " + Utils.transferTime(minute);
	}

	/**
	 * Finds the album of the given track through getMusicInfo, opens that album's art and decodes
	 * it down-sampled, then scales it to the requested size less one in each dimension; returns
	 * null when the library is empty, the file can't be opened or decoding gives no bitmap.
	 */
	private Bitmap getArtworkQuick(Context context, long id, int w, int h) {

		// Stays 0 when no track matches id, and the lookup below then proceeds with album id 0.
		long albumartID = 0;
		// album art w, h
		w -= 1;
		h -= 1;

		// Queries the whole audio library again on each call and rebuilds both lists.
		getMusicInfo();

		if (mMusicIDList == null || mMusicIDList.size() == 0)
			return null;

		for (String musicID : mMusicIDList)
			if (musicID.equals(String.valueOf(id))) {
				// indexOf returns the position of the matched entry, and the parallel list gives
				// its album id; ids are compared as strings.
				albumartID = Long.valueOf(mAlbumartIDList.get(mMusicIDList
						.indexOf(musicID)));
				break;
			}

		ContentResolver res = context.getContentResolver();
		Uri uri = ContentUris.withAppendedId(sArtworkUri, albumartID);
		ParcelFileDescriptor fd = null;
		if (uri != null) {
			try {
				// A missing art file throws FileNotFoundException, which the empty catch turns
				// into a null return.
				fd = res.openFileDescriptor(uri, "r");
				int sampleSize = 1;

				// The first pass reads only outWidth and outHeight without allocating pixels.
				sBitmapOptionsCache.inJustDecodeBounds = true;
				BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(),
						null, sBitmapOptionsCache);
				// Example: 1000 by 1000 art with a 199 target: the halves 500 and then 250 both
				// exceed 199, but 125 does not, so sampleSize ends at 4 and the decode is about
				// 250 by 250.
				int nextWidth = sBitmapOptionsCache.outWidth >> 1;
				int nextHeight = sBitmapOptionsCache.outHeight >> 1;
				// Both dimensions must exceed their targets for another doubling, so the smaller
				// side limits the down-sampling.
				while (nextWidth > w && nextHeight > h) {
					sampleSize <<= 1;
					nextWidth >>= 1;
					nextHeight >>= 1;
				}

				sBitmapOptionsCache.inSampleSize = sampleSize;
				// Cleared before the second decode, or that decode would again return no bitmap.
				sBitmapOptionsCache.inJustDecodeBounds = false;

				Bitmap b = BitmapFactory.decodeFileDescriptor(
						fd.getFileDescriptor(), null, sBitmapOptionsCache);
				if (b != null) {
					// finally rescale to exactly the size we need
					if (sBitmapOptionsCache.outWidth != w
							|| sBitmapOptionsCache.outHeight != h) {
						// After the real decode, outWidth and outHeight hold the sampled size, so
						// any mismatch with w and h triggers an exact rescale, and the sampled
						// bitmap is recycled.
						Bitmap tmp = Bitmap.createScaledBitmap(b, w, h, true);
						b.recycle();
						b = tmp;
					}
				}

				return b;

			} catch (FileNotFoundException e) {
			} finally {
				// The descriptor is closed on every path, including the early return of b.
				try {
					if (fd != null)
						fd.close();
				} catch (IOException e) {
				}
			}
		}

		return null;
	}

	/**
	 * Rebuilds the two parallel id lists from the external audio table, one pair per row; a null
	 * or empty cursor leaves both lists empty.
	 */
	private void getMusicInfo() {

		String musicID, albumID;
		String proj[] = { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.ALBUM_ID, };

		// New lists on each call drop the results of earlier calls.
		mMusicIDList = new ArrayList<String>();
		mAlbumartIDList = new ArrayList<String>();

		Cursor musicCursor = mContext.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null,
				null);

		// moveToFirst returns false on an empty result, which skips the loop.
		if (musicCursor != null && musicCursor.moveToFirst()) {

			// get columns
			int musicIDCol = musicCursor
					.getColumnIndex(MediaStore.Audio.Media._ID);
			int albumIDCol = musicCursor
					.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);

			do {
				// Both columns are read as strings so getArtworkQuick can compare them with
				// String.valueOf(id).
				musicID = musicCursor.getString(musicIDCol);
				albumID = musicCursor.getString(albumIDCol);

				mMusicIDList.add(musicID);
				mAlbumartIDList.add(albumID);

			} while (musicCursor.moveToNext());
		}
		// Closed outside the read block so an empty but non-null cursor is still released.
		if (musicCursor != null) {
			musicCursor.close();
		}
	}
}
