/*
 * Draws and refreshes a home-screen music widget and wires its buttons to the chosen music player.
 * onReceive starts MusicAppService on update-type broadcasts and sends them to onUpdate, which
 * calls defaultAppWidget. That method builds one RemoteViews from the service's title, artist and
 * track id, the "checkSetting" preferences and the timer state in Utils, loads album art through
 * getArtworkQuick, sets click intents in linkButtons and hands the views to pushUpdate. The static
 * mContext is set by onReceive and read by the drawing, linking, time-text and media-query
 * methods, so those rely on a broadcast having arrived first.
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
import java.util.Iterator;

/**
 * Also listens to a TimePicker: onTimeChanged stores the picked hour and minute, which getTimeText
 * uses to project an end time when no timer is running.
 */
public class MusicWidgetProvider4 extends AppWidgetProvider implements TimePicker.OnTimeChangedListener {

	/**
	 * Overwritten on every onReceive; the rendering helpers read preferences, the audio service
	 * and the content resolver through this field rather than through their own context parameter.
	 */
	private static Context mContext;

	static final String TAG = "ican2453";
	private boolean isSettingChecked = false;
	/**
	 * Both start at 0, so unless onTimeChanged has run on this same instance, getDuringMinute
	 * returns 0.
	 */
	private int mSettingHour = 0;
	private int mSettingMinute = 0;
	private static int sensorNum = 0;
	
	/**
	 * Extra key added only to the toggle intent of the default-player branch in linkButtons.
	 */
	private static final String CMDNAME = "command";
	/**
	 * One static options object shared by every getArtworkQuick call; each call sets
	 * inJustDecodeBounds and inSampleSize before decoding, so values left from an earlier call are
	 * overwritten before use.
	 */
	private static final BitmapFactory.Options sBitmapOptionsCache = new BitmapFactory.Options();
    /**
     * Album id is appended to this base to form the artwork URI opened in getArtworkQuick.
     */
    private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
	
	/**
	 * Parallel to mAlbumartIDList: the track id at index i belongs to the album id at the same
	 * index. getMusicInfo replaces both lists together.
	 */
	public ArrayList<String> mMusicIDList;
	public ArrayList<String> mAlbumartIDList;
	/**
	 * Handles the three update-type actions (the standard one, a resize broadcast and the app's
	 * own update action) by starting the service and redrawing every placed instance of this
	 * provider. Deleted forwards the ids in the extras, enabled runs first-use setup, disabled
	 * calls onDisabled. Any exception during redraw is logged so it cannot escape the receiver.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();

		// Set before any branch so the helpers reached from onUpdate find a context.
		mContext = context;
		
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)
				|| "com.sec.android.widgetapp.APPWIDGET_RESIZE".equals(action)
				|| "com.lanviro.MusicTimerWidget.widget_update".equals(action)) {
			// The service is started on every update-type broadcast, including the custom one the
			// app sends itself.
			final Intent serviceIntent = new Intent(context, MusicAppService.class);
			context.startService(serviceIntent);
			try {
			final AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			// Ids are taken from the manager for this component rather than from the intent, so
			// the custom and resize actions, which may carry no ids, still reach every placed
			// widget.
			final int[] appWidgetIds = appWidgetManager
					.getAppWidgetIds(new ComponentName(context,
							MusicWidgetProvider4.class));
			// With no placed widgets nothing is drawn.
			if (appWidgetIds != null && appWidgetIds.length > 0) {
				onUpdate(context, appWidgetManager, appWidgetIds);
			}
			}catch(Exception e){Log.e(TAG, "widget redraw failed", e);}
		} else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			// Extras may be null; then no ids are forwarded and onDeleted is skipped.
			Bundle extras = intent.getExtras();
			if (extras != null) {
				final int[] appWidgetIds = extras
						.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
				if (appWidgetIds != null && appWidgetIds.length > 0) {
					onDeleted(context, appWidgetIds);
				}
			}
		} else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
			onEnabled(context);
			SharedPreferences setting = context.getSharedPreferences("checkSetting",
					Context.MODE_PRIVATE);
			// Defaults to false, so on a first enable with no stored choice the selection activity
			// is opened.
			boolean selectMusic = setting.getBoolean("isSelectMusic", false);
			if (!selectMusic) {
				Intent appSelectIntent = new Intent(context,
						ProgressActivity.class);
				appSelectIntent
						.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				// NEW_TASK is required because the activity is started from a receiver context,
				// not from an activity.
				appSelectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(appSelectIntent);
			}
			final Intent serviceIntent = new Intent(context, MusicAppService.class);
			context.startService(serviceIntent);
		} else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
			onDisabled(context);
		}

		// The base class also dispatches the standard widget actions to the callbacks; the custom
		// update and resize actions are handled only by the branch above.
		super.onReceive(context, intent);

	}

	/**
	 * All given ids receive the same views built by defaultAppWidget.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		// Update each requested appWidgetId
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		defaultAppWidget(context, appWidgetManager, appWidgetIds);

	}

	/**
	 * Builds a single RemoteViews for every given id: text and visibility first, then the colour
	 * theme, then artwork, then click intents, and finally the push to the manager.
	 */
	private void defaultAppWidget(Context context,
			AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		final Resources res = context.getResources();

		final RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.album_appwidget4);

		// The end-time label is shown only while a timer runs; otherwise it is hidden and
		// getTimeText is not called.
		if (!Utils.isTimerPlayed(context)) {
			views.setViewVisibility(R.id.timer4, View.GONE);
		} else {
			views.setViewVisibility(R.id.timer4, View.VISIBLE);
			views.setTextViewText(R.id.timer4, getTimeText());
		}

		// A null title hides the view; an empty string still shows it.
		if (MusicAppService.getTitle() == null) {
			views.setViewVisibility(R.id.title4, View.GONE);
		} else {
			views.setViewVisibility(R.id.title4, View.VISIBLE);
			views.setTextViewText(R.id.title4, MusicAppService.getTitle());
		}

		// A null artist shows the placeholder text; visibility is left as the layout has it in
		// that case.
		if (MusicAppService.getArtist() == null) {
			views.setTextViewText(R.id.artist4,
					res.getText(R.string.widget_initial_text));
		} else {
			views.setViewVisibility(R.id.artist4, View.VISIBLE);
			views.setTextViewText(R.id.artist4, MusicAppService.getArtist());
		}
		final SharedPreferences setting = mContext.getSharedPreferences(
				"checkSetting", Context.MODE_PRIVATE);
		// Defaults to true, so the background view stays hidden unless the user has stored false.
		boolean isTransparent = setting.getBoolean("transparent", true);
		if(isTransparent){
			views.setViewVisibility(R.id.album_bg4, View.GONE);
		}else{
			views.setViewVisibility(R.id.album_bg4, View.VISIBLE);
		}
		final AudioManager am = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		// Defaults to WHITE. A value matching no branch below leaves the layout's own text colours
		// and icons in place.
		int colorType = setting.getInt("colorType", MusicTimerSetting.WHITE);

		// Each theme pairs one text colour with a drawable suffix and sets the same three texts
		// and five images; a new theme needs a branch that sets all of them, or it keeps the
		// previous icons.
		if (colorType == MusicTimerSetting.BLACK) {
			views.setTextColor(R.id.title4, Color.BLACK);
			views.setTextColor(R.id.artist4, Color.BLACK);
			views.setTextColor(R.id.timer4, Color.BLACK);
			// isMusicActive reports music playing through the device's audio, so the button shows
			// pause while any player is running, not only the selected one.
			if (am.isMusicActive()) {
				views.setImageViewResource(R.id.control_play4,
						R.drawable.ic_appwidget_music_pause_b);
			} else {
				views.setImageViewResource(R.id.control_play4,
						R.drawable.ic_appwidget_music_play_b);
			}
			views.setImageViewResource(R.id.control_music4,
					R.drawable.ic_appwidget_music_duration_b);
			views.setImageViewResource(R.id.control_pre4,
					R.drawable.ic_appwidget_music_prev_b);
			views.setImageViewResource(R.id.control_next4,
					R.drawable.ic_appwidget_music_next_b);
			views.setImageViewResource(R.id.control_timer4,
					R.drawable.ic_tab_history_selected2_b);

		} else if (colorType == MusicTimerSetting.WHITE) {
			views.setTextColor(R.id.title4, Color.WHITE);
			views.setTextColor(R.id.artist4, Color.WHITE);
			views.setTextColor(R.id.timer4, Color.WHITE);
			if (am.isMusicActive()) {
				views.setImageViewResource(R.id.control_play4,
						R.drawable.ic_appwidget_music_pause);
			} else {
				views.setImageViewResource(R.id.control_play4,
						R.drawable.ic_appwidget_music_play);
			}
			views.setImageViewResource(R.id.control_music4,
					R.drawable.ic_appwidget_music_duration);
			views.setImageViewResource(R.id.control_pre4,
					R.drawable.ic_appwidget_music_prev);
			views.setImageViewResource(R.id.control_next4,
					R.drawable.ic_appwidget_music_next);
			views.setImageViewResource(R.id.control_timer4,
					R.drawable.ic_tab_history_selected2);

		} else if (colorType == MusicTimerSetting.YELLOW) {
			views.setTextColor(R.id.title4, Color.YELLOW);
			views.setTextColor(R.id.artist4, Color.YELLOW);
			views.setTextColor(R.id.timer4, Color.YELLOW);
			if (am.isMusicActive()) {
				views.setImageViewResource(R.id.control_play4,
						R.drawable.ic_appwidget_music_pause_y);
			} else {
				views.setImageViewResource(R.id.control_play4,
						R.drawable.ic_appwidget_music_play_y);
			}
			views.setImageViewResource(R.id.control_music4,
					R.drawable.ic_appwidget_music_duration_y);
			views.setImageViewResource(R.id.control_pre4,
					R.drawable.ic_appwidget_music_prev_y);
			views.setImageViewResource(R.id.control_next4,
					R.drawable.ic_appwidget_music_next_y);
			views.setImageViewResource(R.id.control_timer4,
					R.drawable.ic_tab_history_selected2_y);

		} else if (colorType == MusicTimerSetting.PINK) {
			// Color.rgb gives an opaque colour from the three components.
			views.setTextColor(R.id.title4, Color.rgb(255, 20, 147));
			views.setTextColor(R.id.artist4, Color.rgb(255, 20, 147));
			views.setTextColor(R.id.timer4, Color.rgb(255, 20, 147));
			if (am.isMusicActive()) {
				views.setImageViewResource(R.id.control_play4,
						R.drawable.ic_appwidget_music_pause_p);
			} else {
				views.setImageViewResource(R.id.control_play4,
						R.drawable.ic_appwidget_music_play_p);
			}
			views.setImageViewResource(R.id.control_music4,
					R.drawable.ic_appwidget_music_duration_p);
			views.setImageViewResource(R.id.control_pre4,
					R.drawable.ic_appwidget_music_prev_p);
			views.setImageViewResource(R.id.control_next4,
					R.drawable.ic_appwidget_music_next_p);
			views.setImageViewResource(R.id.control_timer4,
					R.drawable.ic_tab_history_selected2_p);

		} else if (colorType == MusicTimerSetting.BLUE) {
			views.setTextColor(R.id.title4, Color.rgb(0, 0, 204));
			views.setTextColor(R.id.artist4, Color.rgb(0, 0, 204));
			views.setTextColor(R.id.timer4, Color.rgb(0, 0, 204));
			if (am.isMusicActive()) {
				views.setImageViewResource(R.id.control_play4,
						R.drawable.ic_appwidget_music_pause_l);
			} else {
				views.setImageViewResource(R.id.control_play4,
						R.drawable.ic_appwidget_music_play_l);
			}
			views.setImageViewResource(R.id.control_music4,
					R.drawable.ic_appwidget_music_duration_l);
			views.setImageViewResource(R.id.control_pre4,
					R.drawable.ic_appwidget_music_prev_l);
			views.setImageViewResource(R.id.control_next4,
					R.drawable.ic_appwidget_music_next_l);
			views.setImageViewResource(R.id.control_timer4,
					R.drawable.ic_tab_history_selected2_l);

		} else if (colorType == MusicTimerSetting.GREEN) {
			views.setTextColor(R.id.title4, Color.rgb(43, 255, 0));
			views.setTextColor(R.id.artist4, Color.rgb(43, 255, 0));
			views.setTextColor(R.id.timer4, Color.rgb(43, 255, 0));
			if (am.isMusicActive()) {
				views.setImageViewResource(R.id.control_play4,
						R.drawable.ic_appwidget_music_pause_g);
			} else {
				views.setImageViewResource(R.id.control_play4,
						R.drawable.ic_appwidget_music_play_g);
			}
			views.setImageViewResource(R.id.control_music4,
					R.drawable.ic_appwidget_music_duration_g);
			views.setImageViewResource(R.id.control_pre4,
					R.drawable.ic_appwidget_music_prev_g);
			views.setImageViewResource(R.id.control_next4,
					R.drawable.ic_appwidget_music_next_g);
			views.setImageViewResource(R.id.control_timer4,
					R.drawable.ic_tab_history_selected2_g);

		} else if (colorType == MusicTimerSetting.RED) {
			views.setTextColor(R.id.title4, Color.RED);
			views.setTextColor(R.id.artist4, Color.RED);
			views.setTextColor(R.id.timer4, Color.RED);
			if (am.isMusicActive()) {
				views.setImageViewResource(R.id.control_play4,
						R.drawable.ic_appwidget_music_pause_r);
			} else {
				views.setImageViewResource(R.id.control_play4,
						R.drawable.ic_appwidget_music_play_r);
			}
			views.setImageViewResource(R.id.control_music4,
					R.drawable.ic_appwidget_music_duration_r);
			views.setImageViewResource(R.id.control_pre4,
					R.drawable.ic_appwidget_music_prev_r);
			views.setImageViewResource(R.id.control_next4,
					R.drawable.ic_appwidget_music_next_r);
			views.setImageViewResource(R.id.control_timer4,
					R.drawable.ic_tab_history_selected2_r);

		} else if (colorType == MusicTimerSetting.SKY) {
			views.setTextColor(R.id.title4, Color.CYAN);
			views.setTextColor(R.id.artist4, Color.CYAN);
			views.setTextColor(R.id.timer4, Color.CYAN);
			if (am.isMusicActive()) {
				views.setImageViewResource(R.id.control_play4,
						R.drawable.ic_appwidget_music_pause_s);
			} else {
				views.setImageViewResource(R.id.control_play4,
						R.drawable.ic_appwidget_music_play_s);
			}
			views.setImageViewResource(R.id.control_music4,
					R.drawable.ic_appwidget_music_duration_s);
			views.setImageViewResource(R.id.control_pre4,
					R.drawable.ic_appwidget_music_prev_s);
			views.setImageViewResource(R.id.control_next4,
					R.drawable.ic_appwidget_music_next_s);
			views.setImageViewResource(R.id.control_timer4,
					R.drawable.ic_tab_history_selected2_s);

		} else if (colorType == MusicTimerSetting.PURPLE) {
			views.setTextColor(R.id.title4, Color.rgb(87, 28, 161));
			views.setTextColor(R.id.artist4, Color.rgb(87, 28, 161));
			views.setTextColor(R.id.timer4, Color.rgb(87, 28, 161));
			if (am.isMusicActive()) {
				views.setImageViewResource(R.id.control_play4,
						R.drawable.ic_appwidget_music_pause_u);
			} else {
				views.setImageViewResource(R.id.control_play4,
						R.drawable.ic_appwidget_music_play_u);
			}
			views.setImageViewResource(R.id.control_music4,
					R.drawable.ic_appwidget_music_duration_u);
			views.setImageViewResource(R.id.control_pre4,
					R.drawable.ic_appwidget_music_prev_u);
			views.setImageViewResource(R.id.control_next4,
					R.drawable.ic_appwidget_music_next_u);
			views.setImageViewResource(R.id.control_timer4,
					R.drawable.ic_tab_history_selected2_u);

		}

		// The track id comes from the service and is matched against the media table.
		Bitmap bm = getArtworkQuick(mContext, MusicAppService.getTrackId(),
				100, 100);
		
		// On a null bitmap the album view is cleared, as the layout has it.
		views.setImageViewBitmap(R.id.control_album4, bm);
		
		// After the images and texts, the same views get their click intents before being pushed.
		linkButtons(context, views, false);
		pushUpdate(context, appWidgetManager, appWidgetIds, views);

	}

	/**
	 * Reads the stored "packageName" (defaulting to the generic music-player action) and picks one
	 * of three wirings: the generic player uses entry 0 of the action arrays, a listed player uses
	 * its own index, and any other value falls back to the app's own key_* broadcasts. In every
	 * branch the album and text areas send key_music, and the timer icon always opens
	 * MusicTimerMain.
	 */
	private void linkButtons(Context context, RemoteViews views,
			boolean playerActive) {
		PendingIntent pendingIntent;

		// 100 marks a player that is not in the known list
		int musicPosition = 100;
		final SharedPreferences setting = mContext.getSharedPreferences(
				"checkSetting", Context.MODE_PRIVATE);
		String packageName = setting.getString("packageName",
				"android.intent.action.MUSIC_PLAYER");

		Intent timerIntent = new Intent(context, MusicTimerMain.class);
		// Request code 0 with flags 0: an existing PendingIntent for an equal intent is reused as
		// is, so intents differ here only through their actions.
		pendingIntent = PendingIntent.getActivity(context, 0 /* no requestCode */,
				timerIntent, 0 /* no flags */);
		views.setOnClickPendingIntent(R.id.control_timer4, pendingIntent);

		// The search starts at index 1, so entry 0 is never matched and the first equal entry
		// wins; with no match musicPosition stays 100. Example: if packageName equals
		// MUSIC_CLASS[3], musicPosition is 3 and the second branch uses TOGGLE_ACTION_ARRAY[3].
		for (int i = 1; i < MusicTimerSetting.MUSIC_CLASS.length; i++) {
			if (MusicTimerSetting.MUSIC_CLASS[i].equals(packageName)) {
				musicPosition = i;
				break;
			}
		}

		// Wire the controls according to the selected music player.
		if ("android.intent.action.MUSIC_PLAYER".equals(packageName)) {

			final Intent keyMusicIntent = new Intent(
					"com.lanviro.MusicTimerWidget.key_music");
			pendingIntent = PendingIntent.getBroadcast(context, 0 /*
																 * no
																 * requestCode
																 */,
					keyMusicIntent, 0 /* no flags */);

			views.setOnClickPendingIntent(R.id.album_appwidget4, pendingIntent);
			views.setOnClickPendingIntent(R.id.text_appwidget4, pendingIntent);

			final Intent toggleIntent = new Intent(
					MusicTimerSetting.TOGGLE_ACTION_ARRAY[0]);
			// Only the generic-player toggle carries the "command" extra.
			toggleIntent.putExtra(CMDNAME, "togglepause");
			pendingIntent = PendingIntent.getBroadcast(context, 0 /*
																 * no
																 * requestCode
																 */,
					toggleIntent, 0 /* no flags */);
			views.setOnClickPendingIntent(R.id.control_play4, pendingIntent);

			final Intent previousIntent = new Intent(
					MusicTimerSetting.PREVIOUS_ACTION_ARRAY[0]);
			pendingIntent = PendingIntent.getBroadcast(context, 0 /*
																 * no
																 * requestCode
																 */,
					previousIntent, 0 /* no flags */);
			views.setOnClickPendingIntent(R.id.control_pre4, pendingIntent);

			final Intent nextIntent = new Intent(
					MusicTimerSetting.NEXT_ACTION_ARRAY[0]);
			pendingIntent = PendingIntent.getBroadcast(context, 0 /*
																 * no
																 * requestCode
																 */,
					nextIntent, 0 /* no flags */);
			views.setOnClickPendingIntent(R.id.control_next4, pendingIntent);

		} else if (musicPosition != 0
				&& musicPosition != 100) {

			// Reached for a player found in the list; the action arrays are indexed with its
			// position.
			final Intent keyMusicIntent = new Intent(
					"com.lanviro.MusicTimerWidget.key_music");
			pendingIntent = PendingIntent.getBroadcast(context, 0 /*
																 * no
																 * requestCode
																 */,
					keyMusicIntent, 0 /* no flags */);

			views.setOnClickPendingIntent(R.id.album_appwidget4, pendingIntent);
			views.setOnClickPendingIntent(R.id.text_appwidget4, pendingIntent);

			// Relies on TOGGLE_ACTION_ARRAY, PREVIOUS_ACTION_ARRAY and NEXT_ACTION_ARRAY having an
			// entry at every index used in MUSIC_CLASS.
			final Intent toggleIntent = new Intent(
					MusicTimerSetting.TOGGLE_ACTION_ARRAY[musicPosition]);
			pendingIntent = PendingIntent.getBroadcast(context, 0 /*
																 * no
																 * requestCode
																 */,
					toggleIntent, 0 /* no flags */);
			views.setOnClickPendingIntent(R.id.control_play4, pendingIntent);

			final Intent previousIntent = new Intent(
					MusicTimerSetting.PREVIOUS_ACTION_ARRAY[musicPosition]);
			pendingIntent = PendingIntent.getBroadcast(context, 0 /*
																 * no
																 * requestCode
																 */,
					previousIntent, 0 /* no flags */);
			views.setOnClickPendingIntent(R.id.control_pre4, pendingIntent);

			final Intent nextIntent = new Intent(
					MusicTimerSetting.NEXT_ACTION_ARRAY[musicPosition]);
			pendingIntent = PendingIntent.getBroadcast(context, 0 /*
																 * no
																 * requestCode
																 */,
					nextIntent, 0 /* no flags */);
			views.setOnClickPendingIntent(R.id.control_next4, pendingIntent);

		} else {
			// Neither the generic action nor a listed player: the controls send the app's own
			// key_toggle, key_pre and key_next broadcasts.
			final Intent keyMusicIntent = new Intent(
					"com.lanviro.MusicTimerWidget.key_music");
			pendingIntent = PendingIntent.getBroadcast(context, 0 /*
																 * no
																 * requestCode
																 */,
					keyMusicIntent, 0 /* no flags */);

			views.setOnClickPendingIntent(R.id.album_appwidget4, pendingIntent);
			views.setOnClickPendingIntent(R.id.text_appwidget4, pendingIntent);

			final Intent toggleIntent = new Intent(
					"com.lanviro.MusicTimerWidget.key_toggle");
			pendingIntent = PendingIntent.getBroadcast(context, 0 /*
																 * no
																 * requestCode
																 */,
					toggleIntent, 0 /* no flags */);
			views.setOnClickPendingIntent(R.id.control_play4, pendingIntent);

			final Intent previousIntent = new Intent(
					"com.lanviro.MusicTimerWidget.key_pre");
			pendingIntent = PendingIntent.getBroadcast(context, 0 /*
																 * no
																 * requestCode
																 */,
					previousIntent, 0 /* no flags */);
			views.setOnClickPendingIntent(R.id.control_pre4, pendingIntent);

			final Intent nextIntent = new Intent(
					"com.lanviro.MusicTimerWidget.key_next");
			pendingIntent = PendingIntent.getBroadcast(context, 0 /*
																 * no
																 * requestCode
																 */,
					nextIntent, 0 /* no flags */);
			views.setOnClickPendingIntent(R.id.control_next4, pendingIntent);
		}


	}

	/**
	 * A null manager is replaced by the shared instance; null ids update every instance of this
	 * provider's component, while onUpdate always passes the ids it was given.
	 */
	private void pushUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds, RemoteViews views) {

		// Update specific list of appWidgetIds if given, otherwise default to
		// all
		final AppWidgetManager gm = (appWidgetManager == null) ? AppWidgetManager
				.getInstance(context) : appWidgetManager;

		if (appWidgetIds != null) {
			gm.updateAppWidget(appWidgetIds, views);
		} else {
			gm.updateAppWidget(
					new ComponentName(context, this.getClass()), views);
		}
	}

	/**
	 * Stores the picked values only; the widget is not redrawn here.
	 */
	public void onTimeChanged(TimePicker timepicker, int hourOfDay, int minute) {
		mSettingHour = hourOfDay;
		mSettingMinute = minute;
	}

	/**
	 * Example: 1 hour 30 minutes gives 90.
	 */
	private int getDuringMinute() {
		return mSettingHour * 60 + mSettingMinute;
	}

	/**
	 * While a timer runs, the end time comes from Utils; otherwise it is now plus getDuringMinute
	 * minutes. Example: at 22:50 with 90 minutes the end is 00:20, giving "~ " + transferTime(0) +
	 * " : " + transferTime(20).
	 */
	private String getTimeText() {
		long endTime = System.currentTimeMillis();
		if (Utils.isTimerPlayed(mContext)) {
			endTime = Utils.getEndTime(mContext);
		} else {
			// The 1000L factor makes the product a long before it is added to the millisecond
			// clock.
			endTime = endTime + 1000L
					* (getDuringMinute() * 60);
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(endTime);

		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		return "~ " + Utils.transferTime(hourOfDay) + " : "
				+ Utils.transferTime(minute);
	}
	
	/**
	 * Returns artwork for a track id scaled to one pixel less than w by h, or null when the media
	 * table is empty or no artwork file opens. Each call rebuilds the id lists from a full media
	 * query.
	 */
	private Bitmap getArtworkQuick(Context context, long id, int w, int h) {
        // The target size is one pixel smaller than requested in each dimension.
        w -= 1;
        h -= 1;
        // Stays 0 when the track id is not found, and the artwork URI is then built with 0.
        long albumId = 0L;
        ContentResolver res = context.getContentResolver();
        
        getMusicInfo();

        if (mMusicIDList == null || mMusicIDList.size() == 0){
        	Log.d(TAG,"mMusicIDList == null ");
        	return null;
        }

        // Look up the album of the given track id
        Iterator<String> it = mMusicIDList.iterator();

        while (it.hasNext()) {
                String musicID = it.next();
                // Ids are compared as strings, so the long id is turned into its decimal text.
                if (musicID.equals(String.valueOf(id))) {
                        // indexOf returns the first index holding an equal string, which is the
                        // current element when ids are unique.
                        int musicIndex = mMusicIDList.indexOf(musicID);
                        // The album id sits at the same index in the parallel list.
                        albumId = Long.valueOf(mAlbumartIDList.get(musicIndex));
                        break;
                }
        }
        
        Uri uri = ContentUris.withAppendedId(sArtworkUri, albumId);
        if (uri != null) {
                ParcelFileDescriptor fd = null;
                try {
                        // When no artwork exists this throws FileNotFoundException, which is
                        // caught; the finally block closes the descriptor and the method returns
                        // null.
                        fd = res.openFileDescriptor(uri, "r");
                        int sampleSize = 1;

                        // Compute the closest power-of-two scale factor 
                        // and pass that to sBitmapOptionsCache.inSampleSize, which will
                        // result in faster decoding and better quality
                        sBitmapOptionsCache.inJustDecodeBounds = true;
                        // Bounds-only pass: fills outWidth and outHeight without allocating
                        // pixels.
                        BitmapFactory.decodeFileDescriptor(
                            fd.getFileDescriptor(), null, sBitmapOptionsCache);
                        // Halving continues while both halved sides stay above the target.
                        // Example: a 500x500 image with target 99x99 gives 250, then 125, so
                        // sampleSize becomes 4, and stops at 62.
                        int nextWidth = sBitmapOptionsCache.outWidth >> 1;
                        int nextHeight = sBitmapOptionsCache.outHeight >> 1;
                        while (nextWidth>w && nextHeight>h) {
                            sampleSize <<= 1;
                            nextWidth >>= 1;
                            nextHeight >>= 1;
                        }

                        sBitmapOptionsCache.inSampleSize = sampleSize;
                        sBitmapOptionsCache.inJustDecodeBounds = false;
                        // With the example above this decodes at 125x125.
                        Bitmap b = BitmapFactory.decodeFileDescriptor(
                            fd.getFileDescriptor(), null, sBitmapOptionsCache);

                        if (b != null) {
                            // finally rescale to exactly the size we need
                            if (sBitmapOptionsCache.outWidth != w || sBitmapOptionsCache.outHeight != h) {
                                Bitmap tmp = Bitmap.createScaledBitmap(b, w, h, true);
                                // The intermediate bitmap is released once the scaled copy exists.
                                b.recycle();
                                b = tmp;
                            }
                        }
                        return b;
                } catch (FileNotFoundException e) {
                } finally {
                        // Runs on every path, including after the return of the decoded bitmap, so
                        // the descriptor is always closed once opened.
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
	 * Replaces both lists with fresh ones and fills them with the _id and album_id of every row in
	 * external audio media, read as strings in cursor order. A null or empty cursor leaves both
	 * lists empty.
	 */
	private void getMusicInfo(){
		String[] proj = {"_id", "album_id"};
		mMusicIDList = new ArrayList<String>();
		mAlbumartIDList = new ArrayList<String>();
		Cursor musicCursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				           proj, // Which columns to return
				           null,       // Which rows to return (all rows)
				           null,       // Selection arguments (none)
				           null);
		
		if ((musicCursor != null) && musicCursor.moveToFirst()) {
			// Column indexes are looked up once, before the row loop.
			int musicIDCol = musicCursor.getColumnIndex("_id");
			int albumIDCol = musicCursor.getColumnIndex("album_id");
			do {
			String musicID = musicCursor.getString(musicIDCol);
			String albumartID = musicCursor.getString(albumIDCol);
			mMusicIDList.add(musicID);
			mAlbumartIDList.add(albumartID);
			} while (musicCursor.moveToNext());
		}
		// The cursor is closed after reading so each call releases its query.
		if (musicCursor != null) {
			musicCursor.close();
		}

	}
}
