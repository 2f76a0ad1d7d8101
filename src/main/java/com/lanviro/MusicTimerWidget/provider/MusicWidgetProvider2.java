/*
 * Draws and refreshes a home-screen music widget and wires its buttons to broadcasts or
 * activities. Broadcasts arrive in onReceive, which stores the context in mContext and starts
 * MusicAppService. For the update-style actions it then looks up every placed instance of this
 * provider and passes them through onUpdate to defaultAppWidget. defaultAppWidget builds one
 * RemoteViews from the "checkSetting" preferences (transparency, colour set, chosen player) and
 * the current audio state. linkButtons then attaches click intents, and pushUpdate sends the views
 * to the widget ids. defaultAppWidget and linkButtons read preferences through mContext, so
 * onReceive must set it before either runs.
 */
package com.lanviro.MusicTimerWidget.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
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

import java.util.Calendar;

/**
 * Widget provider that also listens to a TimePicker: onTimeChanged stores the picked hour and
 * minute, and getTimeText uses them to preview an end time while no timer is running.
 */
public class MusicWidgetProvider2 extends AppWidgetProvider implements
		TimePicker.OnTimeChangedListener {
	static final String TAG = "ican2453";
	private static final String SERVICECMD = "com.android.music.musicservicecommand";
	private static final String CMDNAME = "command";
	private static final String CMDAPPWIDGETUPDATE = "appwidgetupdate";
	/**
	 * Last hour and minute reported by onTimeChanged. Both start at 0, so until a picker reports a
	 * change the preview end time equals the current time.
	 */
	private int mSettingHour = 0;
	private int mSettingMinute = 0;

	/**
	 * Context of the broadcast being handled. It is reassigned on every onReceive and used by the
	 * drawing and linking helpers instead of their own context parameter.
	 */
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Must be stored before any redraw below, because defaultAppWidget, linkButtons and
		// getTimeText dereference mContext.
		mContext = context;
		// The standard update action, the resize action and this app's own update action all lead
		// to the same full redraw.
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)
				|| "com.sec.android.widgetapp.APPWIDGET_RESIZE".equals(action)
				|| "com.lanviro.MusicTimerWidget.widget_update".equals(action)) {

			// start music app service
			Intent i = new Intent(context, MusicAppService.class);
			context.startService(i);

			// Lookup and redraw failures are only logged, so one bad redraw does not end the
			// broadcast handling with an exception.
			try {
				// update this widget
				AppWidgetManager appWidgetManager = AppWidgetManager
						.getInstance(context);
				int[] appWidgetIds = appWidgetManager
						.getAppWidgetIds(new ComponentName(context,
								MusicWidgetProvider2.class));
				// Skips the redraw when no instance of this provider is placed.
				if (appWidgetIds != null && appWidgetIds.length > 0) {
					onUpdate(context, appWidgetManager, appWidgetIds);
				}
			} catch (Exception e) {
				Log.e(TAG, "widget redraw failed", e);
			}

		} else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			// The ids of the removed widgets travel in the EXTRA_APPWIDGET_IDS extra. A missing
			// bundle or an empty array means there is nothing to report to onDeleted.
			final Bundle extras = intent.getExtras();
			if (extras != null) {
				final int[] appWidgetIds = extras
						.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
				if (appWidgetIds != null && appWidgetIds.length > 0) {
					this.onDeleted(context, appWidgetIds);
				}
			}

		} else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
			this.onEnabled(context);
			// when enabled, let the user pick a music player if none is chosen yet
			SharedPreferences setting = context.getSharedPreferences(
					"checkSetting", Context.MODE_PRIVATE);
			setting.getString("packageName", MediaStore.INTENT_ACTION_MUSIC_PLAYER);
			// Defaults to false, so on the first enable with no saved choice the user is sent to
			// ProgressActivity.
			boolean isSelectMusic = setting.getBoolean("isSelectMusic", false);
			if (!isSelectMusic) {
				Intent i = new Intent(context, ProgressActivity.class);

				i.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				// The activity is started from a receiver context rather than an activity, so it
				// needs FLAG_ACTIVITY_NEW_TASK.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}

			// start music app service
			Intent i = new Intent(context, MusicAppService.class);
			// The service is started on enable whether or not the picker was shown.
			context.startService(i);

		} else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
			this.onDisabled(context);
		}

		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Every id in the batch receives the same RemoteViews; no per-instance state is kept.
		defaultAppWidget(context, appWidgetManager, appWidgetIds);
	}

	private void defaultAppWidget(Context context,
			AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		final RemoteViews appWidgetViews = new RemoteViews(
				context.getPackageName(), R.layout.album_appwidget2);

		// The end-time label shows only while Utils reports a running timer; otherwise it is
		// removed from the layout with GONE.
		if (Utils.isTimerPlayed(context) == false) {
			appWidgetViews.setViewVisibility(R.id.timer2, View.GONE);

		} else {
			appWidgetViews.setViewVisibility(R.id.timer2, View.VISIBLE);
			appWidgetViews.setTextViewText(R.id.timer2, getTimeText());
		}
		SharedPreferences setting = mContext.getSharedPreferences(
				"checkSetting", Context.MODE_PRIVATE);
		// Defaults to true, so without a saved value the background view is hidden and the widget
		// draws transparent.
		boolean isTransparent = setting.getBoolean("transparent", true);

		if (isTransparent) {
			appWidgetViews.setViewVisibility(R.id.album_bg2, View.GONE);
		} else {
			appWidgetViews.setViewVisibility(R.id.album_bg2, View.VISIBLE);
		}
		AudioManager am = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		// Defaults to WHITE. Each branch below sets the label colour and the same four button
		// images, taken from the drawable set for that colour. If colorType matches none of the
		// branches, the label and images keep whatever the layout defines.
		int colorType = setting.getInt("colorType", MusicTimerSetting.WHITE);
		if (colorType == MusicTimerSetting.BLACK) {
			appWidgetViews.setTextColor(R.id.timer2, Color.BLACK);
			// Play or pause is decided by isMusicActive at draw time, so the icon changes only
			// when the widget is redrawn.
			if (am.isMusicActive()) {
				appWidgetViews.setImageViewResource(R.id.control_play2,
						R.drawable.ic_appwidget_music_pause_b);
			} else {
				appWidgetViews.setImageViewResource(R.id.control_play2,
						R.drawable.ic_appwidget_music_play_b);
			}
			appWidgetViews.setImageViewResource(R.id.control_music,
					R.drawable.ic_appwidget_music_duration_b);
			appWidgetViews.setImageViewResource(R.id.control_next2,
					R.drawable.ic_appwidget_music_next_b);
			appWidgetViews.setImageViewResource(R.id.control_timer2,
					R.drawable.ic_tab_history_selected2_b);

		} else if (colorType == MusicTimerSetting.WHITE) {
			// widget view color for white
			appWidgetViews.setTextColor(R.id.timer2, Color.WHITE);
			if (am.isMusicActive()) {
				appWidgetViews.setImageViewResource(R.id.control_play2,
						R.drawable.ic_appwidget_music_pause);
			} else {
				appWidgetViews.setImageViewResource(R.id.control_play2,
						R.drawable.ic_appwidget_music_play);
			}
			appWidgetViews.setImageViewResource(R.id.control_music,
					R.drawable.ic_appwidget_music_duration);
			appWidgetViews.setImageViewResource(R.id.control_next2,
					R.drawable.ic_appwidget_music_next);
			appWidgetViews.setImageViewResource(R.id.control_timer2,
					R.drawable.ic_tab_history_selected2);
		} else if (colorType == MusicTimerSetting.YELLOW) {
			appWidgetViews.setTextColor(R.id.timer2, Color.YELLOW);
			if (am.isMusicActive()) {
				appWidgetViews.setImageViewResource(R.id.control_play2,
						R.drawable.ic_appwidget_music_pause_y);
			} else {
				appWidgetViews.setImageViewResource(R.id.control_play2,
						R.drawable.ic_appwidget_music_play_y);
			}
			appWidgetViews.setImageViewResource(R.id.control_music,
					R.drawable.ic_appwidget_music_duration_y);
			appWidgetViews.setImageViewResource(R.id.control_next2,
					R.drawable.ic_appwidget_music_next_y);
			appWidgetViews.setImageViewResource(R.id.control_timer2,
					R.drawable.ic_tab_history_selected2_y);
		} else if (colorType == MusicTimerSetting.PINK) {
			// Colours without a Color constant are given as ARGB ints with alpha 0xFF, meaning
			// fully opaque.
			appWidgetViews.setTextColor(R.id.timer2, 0xFFFF1493);
			if (am.isMusicActive()) {
				appWidgetViews.setImageViewResource(R.id.control_play2,
						R.drawable.ic_appwidget_music_pause_p);
			} else {
				appWidgetViews.setImageViewResource(R.id.control_play2,
						R.drawable.ic_appwidget_music_play_p);
			}
			appWidgetViews.setImageViewResource(R.id.control_music,
					R.drawable.ic_appwidget_music_duration_p);
			appWidgetViews.setImageViewResource(R.id.control_next2,
					R.drawable.ic_appwidget_music_next_p);
			appWidgetViews.setImageViewResource(R.id.control_timer2,
					R.drawable.ic_tab_history_selected2_p);
		} else if (colorType == MusicTimerSetting.BLUE) {
			appWidgetViews.setTextColor(R.id.timer2, 0xFF0000CC);
			if (am.isMusicActive()) {
				appWidgetViews.setImageViewResource(R.id.control_play2,
						R.drawable.ic_appwidget_music_pause_l);
			} else {
				appWidgetViews.setImageViewResource(R.id.control_play2,
						R.drawable.ic_appwidget_music_play_l);
			}
			appWidgetViews.setImageViewResource(R.id.control_music,
					R.drawable.ic_appwidget_music_duration_l);
			appWidgetViews.setImageViewResource(R.id.control_next2,
					R.drawable.ic_appwidget_music_next_l);
			appWidgetViews.setImageViewResource(R.id.control_timer2,
					R.drawable.ic_tab_history_selected2_l);
		} else if (colorType == MusicTimerSetting.GREEN) {
			appWidgetViews.setTextColor(R.id.timer2, 0xFF2BFF00);
			if (am.isMusicActive()) {
				appWidgetViews.setImageViewResource(R.id.control_play2,
						R.drawable.ic_appwidget_music_pause_g);
			} else {
				appWidgetViews.setImageViewResource(R.id.control_play2,
						R.drawable.ic_appwidget_music_play_g);
			}
			appWidgetViews.setImageViewResource(R.id.control_music,
					R.drawable.ic_appwidget_music_duration_g);
			appWidgetViews.setImageViewResource(R.id.control_next2,
					R.drawable.ic_appwidget_music_next_g);
			appWidgetViews.setImageViewResource(R.id.control_timer2,
					R.drawable.ic_tab_history_selected2_g);
		} else if (colorType == MusicTimerSetting.RED) {
			appWidgetViews.setTextColor(R.id.timer2, Color.RED);
			if (am.isMusicActive()) {
				appWidgetViews.setImageViewResource(R.id.control_play2,
						R.drawable.ic_appwidget_music_pause_r);
			} else {
				appWidgetViews.setImageViewResource(R.id.control_play2,
						R.drawable.ic_appwidget_music_play_r);
			}
			appWidgetViews.setImageViewResource(R.id.control_music,
					R.drawable.ic_appwidget_music_duration_r);
			appWidgetViews.setImageViewResource(R.id.control_next2,
					R.drawable.ic_appwidget_music_next_r);
			appWidgetViews.setImageViewResource(R.id.control_timer2,
					R.drawable.ic_tab_history_selected2_r);
		} else if (colorType == MusicTimerSetting.SKY) {
			appWidgetViews.setTextColor(R.id.timer2, Color.CYAN);
			if (am.isMusicActive()) {
				appWidgetViews.setImageViewResource(R.id.control_play2,
						R.drawable.ic_appwidget_music_pause_s);
			} else {
				appWidgetViews.setImageViewResource(R.id.control_play2,
						R.drawable.ic_appwidget_music_play_s);
			}
			appWidgetViews.setImageViewResource(R.id.control_music,
					R.drawable.ic_appwidget_music_duration_s);
			appWidgetViews.setImageViewResource(R.id.control_next2,
					R.drawable.ic_appwidget_music_next_s);
			appWidgetViews.setImageViewResource(R.id.control_timer2,
					R.drawable.ic_tab_history_selected2_s);
		} else if (colorType == MusicTimerSetting.PURPLE) {
			appWidgetViews.setTextColor(R.id.timer2, 0xFF571CA1);

			if (am.isMusicActive()) {
				appWidgetViews.setImageViewResource(R.id.control_play2,
						R.drawable.ic_appwidget_music_pause_u);
			} else {
				appWidgetViews.setImageViewResource(R.id.control_play2,
						R.drawable.ic_appwidget_music_play_u);
			}
			appWidgetViews.setImageViewResource(R.id.control_music,
					R.drawable.ic_appwidget_music_duration_u);
			appWidgetViews.setImageViewResource(R.id.control_next2,
					R.drawable.ic_appwidget_music_next_u);
			appWidgetViews.setImageViewResource(R.id.control_timer2,
					R.drawable.ic_tab_history_selected2_u);
		}

		// Link actions buttons to intents
		linkButtons(context, appWidgetViews, false);

		// The views are pushed only after both the drawing and the click wiring are done, because
		// a RemoteViews change reaches the widget only through updateAppWidget.
		pushUpdate(context, appWidgetManager, appWidgetIds, appWidgetViews);
	}

	private void linkButtons(Context context, RemoteViews views,
			boolean playerActive) {

		Intent action;
		PendingIntent pendingIntent;

		// 100 marks "no MUSIC_CLASS entry matched". The loop below replaces it only when a package
		// name from index 1 upward is found.
		int musicPosition = 100;
		// Timer button opens the main activity
		action = new Intent(context, MusicTimerMain.class);
		// With request code 0 and no flags, every click on the timer button opens MusicTimerMain.
		pendingIntent = PendingIntent.getActivity(context, 0 /* no requestCode */,
				action, 0 /* no flags */);
		views.setOnClickPendingIntent(R.id.control_timer2, pendingIntent);
		// The other buttons depend on the selected music player
		SharedPreferences setting = mContext.getSharedPreferences(
				"checkSetting", Context.MODE_PRIVATE);
		// With no saved choice, the key falls back to MediaStore.INTENT_ACTION_MUSIC_PLAYER, which
		// selects the first branch below.
		String packageName = setting.getString("packageName",
				MediaStore.INTENT_ACTION_MUSIC_PLAYER);

		// Starts at index 1, so index 0 is never matched by name. Example: if packageName equals
		// MUSIC_CLASS[3], musicPosition becomes 3 and the else branch uses TOGGLE_ACTION_ARRAY[3]
		// and NEXT_ACTION_ARRAY[3].
		for (int i = 1; i < MusicTimerSetting.MUSIC_CLASS.length; i++) {
			if (MusicTimerSetting.MUSIC_CLASS[i].equals(packageName)) {
				musicPosition = i;
				break;
			}
		}

		// Default-player case: play and next broadcast the index-0 actions, and the play intent
		// carries "togglepause" under the "command" extra.
		if (MediaStore.INTENT_ACTION_MUSIC_PLAYER.equals(packageName)) {
			action = new Intent("com.lanviro.MusicTimerWidget.key_music");
			pendingIntent = PendingIntent.getBroadcast(context, 0 /*
																 * no
																 * requestCode
																 */, action, 0 /* no flags */);
			// In all three branches the music button sends this app's own key_music broadcast.
			views.setOnClickPendingIntent(R.id.control_music, pendingIntent);

			action = new Intent(MusicTimerSetting.TOGGLE_ACTION_ARRAY[0]);
			action.putExtra(CMDNAME, "togglepause");
			pendingIntent = PendingIntent.getBroadcast(context, 0 /*
																 * no
																 * requestCode
																 */, action, 0 /* no flags */);
			views.setOnClickPendingIntent(R.id.control_play2, pendingIntent);

			action = new Intent(MusicTimerSetting.NEXT_ACTION_ARRAY[0]);
			pendingIntent = PendingIntent.getBroadcast(context, 0 /*
																 * no
																 * requestCode
																 */, action, 0 /* no flags */);
			views.setOnClickPendingIntent(R.id.control_next2, pendingIntent);

		} else if ((musicPosition == 0) || (musicPosition == 100)) {
			action = new Intent("com.lanviro.MusicTimerWidget.key_music");
			pendingIntent = PendingIntent.getBroadcast(context, 0 /*
																 * no
																 * requestCode
																 */, action, 0 /* no flags */);
			views.setOnClickPendingIntent(R.id.control_music, pendingIntent);

			action = new Intent("com.lanviro.MusicTimerWidget.key_toggle");
			pendingIntent = PendingIntent.getBroadcast(context, 0 /*
																 * no
																 * requestCode
																 */, action, 0 /* no flags */);
			views.setOnClickPendingIntent(R.id.control_play2, pendingIntent);

			action = new Intent("com.lanviro.MusicTimerWidget.key_next");
			pendingIntent = PendingIntent.getBroadcast(context, 0 /*
																 * no
																 * requestCode
																 */, action, 0 /* no flags */);
			views.setOnClickPendingIntent(R.id.control_next2, pendingIntent);
		} else {
			action = new Intent("com.lanviro.MusicTimerWidget.key_music");
			pendingIntent = PendingIntent.getBroadcast(context, 0 /*
																 * no
																 * requestCode
																 */, action, 0 /* no flags */);
			views.setOnClickPendingIntent(R.id.control_music, pendingIntent);

			// Here musicPosition is a real index from MUSIC_CLASS, so it also indexes the toggle
			// and next action arrays.
			action = new Intent(MusicTimerSetting.TOGGLE_ACTION_ARRAY[musicPosition]);
			pendingIntent = PendingIntent.getBroadcast(context, 0 /*
																 * no
																 * requestCode
																 */, action, 0 /* no flags */);
			views.setOnClickPendingIntent(R.id.control_play2, pendingIntent);

			action = new Intent(MusicTimerSetting.NEXT_ACTION_ARRAY[musicPosition]);
			pendingIntent = PendingIntent.getBroadcast(context, 0 /*
																 * no
																 * requestCode
																 */, action, 0 /* no flags */);
			views.setOnClickPendingIntent(R.id.control_next2, pendingIntent);
		}

	}

	private void pushUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds, RemoteViews views) {
		// Accepts a null manager and fetches the shared instance in that case.
		if (appWidgetManager == null) {
			appWidgetManager = AppWidgetManager.getInstance(context);
		}
		// With null ids, the views are sent to every instance of this provider class through its
		// ComponentName instead of to a given list.
		if (appWidgetIds != null) {
			appWidgetManager.updateAppWidget(appWidgetIds, views);
		} else {
			appWidgetManager.updateAppWidget(new ComponentName(context,
					this.getClass()), views);
		}
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// Only stores the values; the widget is not redrawn here, so the new time appears at the
		// next update.
		mSettingHour = hourOfDay;
		mSettingMinute = minute;
	}

	/**
	 * Total picked duration in minutes. For example, 1 h 30 min gives 1 * 60 + 30 = 90.
	 */
	private int getDuringMinute() {
		return mSettingHour * 60 + mSettingMinute;
	}

	/**
	 * Builds the label as "~ " + hour + " : " + minute, with each part formatted by
	 * Utils.transferTime. The clock time comes from the timer's stored end time while a timer
	 * runs, and otherwise from now plus the picked duration.
	 */
	private String getTimeText() {
		long time = System.currentTimeMillis();
		if (Utils.isTimerPlayed(mContext)) {
			// The stored end time replaces the current time entirely; the picked duration is
			// ignored in this case.
			time = Utils.getEndTime(mContext);
		} else {
			// Converts minutes to milliseconds. For 90 minutes this adds 1000 * 90 * 60 =
			// 5,400,000 ms, so a current time of 22:10 is shown as 23:40.
			time = time + 1000L * (getDuringMinute() * 60);
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);

		// HOUR_OF_DAY gives the 0–23 hour in the default time zone, so a time past midnight wraps.
		// For example, 23:40 plus 90 minutes shows as 1:10.
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		return "~ " + Utils.transferTime(hour) + " : "
				+ Utils.transferTime(minute);
	}
}
