/*
 * Drives the home-screen music widget: on a standard update, a resize or this app's own update
 * broadcast it starts MusicAppService and redraws every placed instance of this provider.
 * Redrawing builds one RemoteViews from the service's current title and artist, the timer state
 * from Utils and the "checkSetting" preferences (transparency, color type, selected player).
 * linkButtons then attaches click intents and pushUpdate sends the result to the widget manager.
 * The static mContext is stored at the start of onReceive and read by the drawing helpers, so they
 * rely on onReceive having run first in the process. Enabling the widget may also open
 * ProgressActivity when no music app has been chosen yet.
 */
package com.lanviro.MusicTimerWidget.provider;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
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
 * 
 * MusicWidgetProvider
 * Purpose: receive widget broadcasts and update the music widget
 * 
 */
public class MusicWidgetProvider extends AppWidgetProvider implements TimePicker.OnTimeChangedListener {

	// Log cat tag
	static final String TAG = "MusicTimerWidget";
	
	/**
	 * Context from the most recent broadcast, kept static so it outlives the receiver object that
	 * got it. defaultAppWidget, linkButtons and getTimeText read this copy instead of their own
	 * context parameter, so they need onReceive to have stored one first.
	 */
	private static Context mContext;
	
	private static int sensorNum;
	
	private boolean isSettingChecked = false;
	
	/**
	 * Timer length from a TimePicker, recorded by onTimeChanged; getDuringMinute turns the pair
	 * into minutes. These are per-instance fields and start at 0.
	 */
	private int mSettingHour = 0;
    private int mSettingMinute = 0;
	
	private static final String CMDNAME = "command";
	private static final String CMDAPPWIDGETUPDATE = "appwidgetupdate";
	
	// Music Widget Command
	private static final String SERVICECMD = "com.android.music.musicservicecommand";
	
	private static final String BLUETOOTH_HEADSET_ACTION = "android.bluetooth.headset.actionSTATE_CHANGED";
	private static final String BLUETOOTH_HEADSET_STATE = "android.bluetooth.headset.extra.STATE";
	
	/**
     * Receive message and processing...
     * 
     * @param context
     * @param intent
     */
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		Log.d(TAG, "MusicWidgetProvider " + action);
		
		// Stored before any branch runs, because onUpdate and its helpers read the static copy
		// rather than the context passed to them.
		mContext = context;

		Log.d(TAG, "sensorNum    "+sensorNum);
		
		// Three actions lead to the same refresh: the standard widget update, the resize action
		// string and this app's own widget_update broadcast.
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action) || 
		        "com.sec.android.widgetapp.APPWIDGET_RESIZE".equals(action) ||
		        "com.lanviro.MusicTimerWidget.widget_update".equals(action)) {
		    // update, resize or explicit widget update request
			Intent i = new Intent(context, MusicAppService.class);
			// The service is started on every refresh; the title and artist read later in
			// defaultAppWidget come from its static getters.
			context.startService(i);
			
			// Any exception while redrawing is logged and dropped, so the broadcast still reaches
			// super.onReceive.
			try {
			    // link all widgets under the app and update these
				AppWidgetManager gm = AppWidgetManager.getInstance(context);
				
				// Asks the manager for every instance of this provider, so an app-specific
				// broadcast that carries no ids still redraws all of them.
				int[] appWidgetIds = gm.getAppWidgetIds(new ComponentName(context, MusicWidgetProvider.class));
				// With no widget placed the array is empty and nothing is drawn; an exception
				// while drawing is logged and the method goes on.
				if (appWidgetIds != null && appWidgetIds.length > 0) {
					onUpdate(context, gm, appWidgetIds);
				}
			}catch(Exception e){
				Log.e(TAG, "widget redraw failed", e);
			}
			
		} else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			// Deleted instances arrive as an int array in the extras; missing extras or an empty
			// array skip onDeleted.
			final Bundle extras = intent.getExtras();
			if (extras != null) {
				final int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
				if (appWidgetIds != null && appWidgetIds.length > 0) {
					onDeleted(context, appWidgetIds);
				}
			}
		} else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
			onEnabled(context);
			
			SharedPreferences preferences = context.getSharedPreferences("checkSetting", Activity.MODE_PRIVATE);
            preferences.getString("packageName", "android.intent.action.MUSIC_PLAYER");
            // False until a music app has been chosen; in that case ProgressActivity is opened
            // before the service starts.
            boolean isSelectMusic = preferences.getBoolean("isSelectMusic", false);
            
            if (!isSelectMusic) {  
            
                Intent dialogIntent = new Intent(context, ProgressActivity.class);     
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // NEW_TASK is needed because the activity is started from a receiver's context,
                // not from an activity.
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(dialogIntent);
            }
            
			// The service is started whether or not ProgressActivity was opened.
			Intent i = new Intent(context, MusicAppService.class);
			context.startService(i);
			
		} else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
			onDisabled(context);
		}

		// Called last, so this class's own handling runs first; the base class then routes the
		// standard widget actions to onUpdate, onDeleted, onEnabled and onDisabled again.
		super.onReceive(context, intent);
	}

	/**
    * Music Update
    */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {
		// The base implementation does nothing; all drawing happens in defaultAppWidget.
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		this.defaultAppWidget(context, appWidgetManager, appWidgetIds);
	}

	/**
    * Builds the widget views from the current track, timer and color settings
    */
	private void defaultAppWidget(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		final Resources res = context.getResources();
		
		// One RemoteViews is built and sent to every id, so all instances show the same content.
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.album_appwidget);
		
		// Hidden first; it is shown again below only when the service reports a title.
		views.setViewVisibility(R.id.title, View.GONE);
		
		// timer end time
		boolean isTimerPlayed = Utils.isTimerPlayed(context);
		
		// With no running timer the end-time text is hidden; otherwise getTimeText supplies the
		// stored end time.
		if (!isTimerPlayed) {
	          views.setViewVisibility(R.id.timer, View.GONE);
	     } else {
	          views.setViewVisibility(R.id.timer, View.VISIBLE);
	          views.setTextViewText(R.id.timer, getTimeText());
	     }
		
		// track name
		if (MusicAppService.getTitle() == null) { 
			// A null title hides the line instead of showing empty text.
			views.setViewVisibility(R.id.title, View.GONE);
		} else {
			views.setViewVisibility(R.id.title, View.VISIBLE);
			views.setTextViewText(R.id.title, MusicAppService.getTitle());
		}
		
		// artist name
		if (MusicAppService.getArtist() == null) { 
			// With no artist the placeholder string is shown, and the visibility stays as the
			// layout set it.
			views.setTextViewText(R.id.artist, res.getText(R.string.widget_initial_text));
		} else {
			views.setViewVisibility(R.id.artist, View.VISIBLE);
			views.setTextViewText(R.id.artist, MusicAppService.getArtist());
		}
		
		// Reads mContext, not the context argument, so it depends on onReceive having stored it.
		SharedPreferences preferences = mContext.getSharedPreferences("checkSetting", Activity.MODE_PRIVATE);
		// Defaults to true, so before any setting is saved the background view is hidden.
		boolean transparent = preferences.getBoolean("transparent", true); 
		
		if (transparent) {
		    views.setViewVisibility(R.id.album_bg, View.GONE);
		} else {           
		    views.setViewVisibility(R.id.album_bg, View.VISIBLE);
		}   
		
		// Music playing or paused, text color and icons by color type
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// Defaults to WHITE; a stored value that matches none of the branches leaves the layout's
		// own text colors and icons.
		int colorType = preferences.getInt("colorType", MusicTimerSetting.WHITE);
		// Each color branch sets the same three text colors and four button icons, changing only
		// the color and the drawable suffix. The play button shows a pause icon while music is
		// active on the device and a play icon otherwise.
		if (colorType == MusicTimerSetting.BLACK) {
		    views.setTextColor(R.id.title, Color.BLACK); 
	        views.setTextColor(R.id.artist, Color.BLACK);
	        views.setTextColor(R.id.timer, Color.BLACK);
	        if(audioManager.isMusicActive()) {
	            views.setImageViewResource(R.id.control_play, R.drawable.ic_appwidget_music_pause_b);
	        } else {
	            views.setImageViewResource(R.id.control_play, R.drawable.ic_appwidget_music_play_b);

	        }
	        views.setImageViewResource(R.id.control_pre, R.drawable.ic_appwidget_music_prev_b);
	        views.setImageViewResource(R.id.control_next, R.drawable.ic_appwidget_music_next_b);
	        views.setImageViewResource(R.id.control_timer, R.drawable.ic_tab_history_selected2_b);
		} else if (colorType == MusicTimerSetting.WHITE) {
		    views.setTextColor(R.id.title, Color.WHITE); 
	        views.setTextColor(R.id.artist, Color.WHITE);
	        views.setTextColor(R.id.timer, Color.WHITE);
	        if(audioManager.isMusicActive()) {
                views.setImageViewResource(R.id.control_play, R.drawable.ic_appwidget_music_pause);
            } else {
                views.setImageViewResource(R.id.control_play, R.drawable.ic_appwidget_music_play);

            }
	        views.setImageViewResource(R.id.control_pre, R.drawable.ic_appwidget_music_prev);
	        views.setImageViewResource(R.id.control_next, R.drawable.ic_appwidget_music_next);
	        views.setImageViewResource(R.id.control_timer, R.drawable.ic_tab_history_selected2);
		} else if (colorType == MusicTimerSetting.YELLOW) {
		    views.setTextColor(R.id.title, Color.YELLOW); 
            views.setTextColor(R.id.artist, Color.YELLOW);
            views.setTextColor(R.id.timer, Color.YELLOW);
            if(audioManager.isMusicActive()) {
                views.setImageViewResource(R.id.control_play, R.drawable.ic_appwidget_music_pause_y);
            } else {
                views.setImageViewResource(R.id.control_play, R.drawable.ic_appwidget_music_play_y);

            }
            views.setImageViewResource(R.id.control_pre, R.drawable.ic_appwidget_music_prev_y);
            views.setImageViewResource(R.id.control_next, R.drawable.ic_appwidget_music_next_y);
            views.setImageViewResource(R.id.control_timer, R.drawable.ic_tab_history_selected2_y);
		} else if (colorType == MusicTimerSetting.PINK) {
		    // PINK, BLUE, GREEN and PURPLE use literal ARGB ints instead of Color constants.
		    views.setTextColor(R.id.title, 0xffff1493); 
            views.setTextColor(R.id.artist, 0xffff1493);
            views.setTextColor(R.id.timer, 0xffff1493);
            if(audioManager.isMusicActive()) {
                views.setImageViewResource(R.id.control_play, R.drawable.ic_appwidget_music_pause_p);
            } else {
                views.setImageViewResource(R.id.control_play, R.drawable.ic_appwidget_music_play_p);

            }
            views.setImageViewResource(R.id.control_pre, R.drawable.ic_appwidget_music_prev_p);
            views.setImageViewResource(R.id.control_next, R.drawable.ic_appwidget_music_next_p);
            views.setImageViewResource(R.id.control_timer, R.drawable.ic_tab_history_selected2_p);
		} else if (colorType == MusicTimerSetting.BLUE) {
		    views.setTextColor(R.id.title, 0xff0000cc); 
            views.setTextColor(R.id.artist, 0xff0000cc);
            views.setTextColor(R.id.timer, 0xff0000cc);
            if(audioManager.isMusicActive()) {
                views.setImageViewResource(R.id.control_play, R.drawable.ic_appwidget_music_pause_l);
            } else {
                views.setImageViewResource(R.id.control_play, R.drawable.ic_appwidget_music_play_l);

            }
            views.setImageViewResource(R.id.control_pre, R.drawable.ic_appwidget_music_prev_l);
            views.setImageViewResource(R.id.control_next, R.drawable.ic_appwidget_music_next_l);
            views.setImageViewResource(R.id.control_timer, R.drawable.ic_tab_history_selected2_l);
		} else if (colorType == MusicTimerSetting.GREEN) {
		    views.setTextColor(R.id.title, 0xff2bff00); 
            views.setTextColor(R.id.artist, 0xff2bff00);
            views.setTextColor(R.id.timer, 0xff2bff00);
            if(audioManager.isMusicActive()) {
                views.setImageViewResource(R.id.control_play, R.drawable.ic_appwidget_music_pause_g);
            } else {
                views.setImageViewResource(R.id.control_play, R.drawable.ic_appwidget_music_play_g);

            }
            views.setImageViewResource(R.id.control_pre, R.drawable.ic_appwidget_music_prev_g);
            views.setImageViewResource(R.id.control_next, R.drawable.ic_appwidget_music_next_g);
            views.setImageViewResource(R.id.control_timer, R.drawable.ic_tab_history_selected2_g);
		} else if (colorType == MusicTimerSetting.RED) {
		    views.setTextColor(R.id.title, Color.RED); 
            views.setTextColor(R.id.artist, Color.RED);
            views.setTextColor(R.id.timer, Color.RED);
            if(audioManager.isMusicActive()) {
                views.setImageViewResource(R.id.control_play, R.drawable.ic_appwidget_music_pause_r);
            } else {
                views.setImageViewResource(R.id.control_play, R.drawable.ic_appwidget_music_play_r);

            }
            views.setImageViewResource(R.id.control_pre, R.drawable.ic_appwidget_music_prev_r);
            views.setImageViewResource(R.id.control_next, R.drawable.ic_appwidget_music_next_r);
            views.setImageViewResource(R.id.control_timer, R.drawable.ic_tab_history_selected2_r);
		} else if (colorType == MusicTimerSetting.SKY) {
		    views.setTextColor(R.id.title, Color.CYAN); 
            views.setTextColor(R.id.artist, Color.CYAN);
            views.setTextColor(R.id.timer, Color.CYAN);
            if(audioManager.isMusicActive()) {
                views.setImageViewResource(R.id.control_play, R.drawable.ic_appwidget_music_pause_s);
            } else {
                views.setImageViewResource(R.id.control_play, R.drawable.ic_appwidget_music_play_s);

            }
            views.setImageViewResource(R.id.control_pre, R.drawable.ic_appwidget_music_prev_s);
            views.setImageViewResource(R.id.control_next, R.drawable.ic_appwidget_music_next_s);
            views.setImageViewResource(R.id.control_timer, R.drawable.ic_tab_history_selected2_s);
        } else if (colorType == MusicTimerSetting.PURPLE) {
            views.setTextColor(R.id.title, 0xff571ca1); 
            views.setTextColor(R.id.artist, 0xff571ca1);
            views.setTextColor(R.id.timer, 0xff571ca1);
            if(audioManager.isMusicActive()) {
                views.setImageViewResource(R.id.control_play, R.drawable.ic_appwidget_music_pause_u);
            } else {
                views.setImageViewResource(R.id.control_play, R.drawable.ic_appwidget_music_play_u);

            }
            views.setImageViewResource(R.id.control_pre, R.drawable.ic_appwidget_music_prev_u);
            views.setImageViewResource(R.id.control_next, R.drawable.ic_appwidget_music_next_u);
            views.setImageViewResource(R.id.control_timer, R.drawable.ic_tab_history_selected2_u);
        }
		
		linkButtons(context, views, false /* not playing */);
		// Sends the finished views only to the ids passed in; pushUpdate falls back to every
		// instance when they are null.
		pushUpdate(context, appWidgetManager, appWidgetIds, views);
		
	}

	/**
    * Attaches click intents to the widget buttons for the selected music app
    */
	private void linkButtons(Context context, RemoteViews views, boolean playerActive) {
		// Connect up various buttons and touch events
		Intent intent;
		PendingIntent pendingIntent;

		intent = new Intent(context, MusicTimerMain.class);
		// The timer button opens MusicTimerMain in every case, whatever player is selected.
		pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		views.setOnClickPendingIntent(R.id.control_timer, pendingIntent);
		
		SharedPreferences preferences = mContext.getSharedPreferences("checkSetting", Activity.MODE_PRIVATE);
        // The default is the generic music-player action string, which selects the first branch
        // below.
        String packageName = preferences.getString("packageName", "android.intent.action.MUSIC_PLAYER");
		// 100 marks "no match" after the search; any other value is an index into MUSIC_CLASS and
		// the action arrays.
		int musicPosition = 100;
		// The search starts at index 1 and stops at the first equal entry. Example: a saved name
		// equal to MUSIC_CLASS[3] gives musicPosition 3, and the buttons then broadcast
		// TOGGLE_ACTION_ARRAY[3], PREVIOUS_ACTION_ARRAY[3] and NEXT_ACTION_ARRAY[3].
		for(int  i = 1; i < MusicTimerSetting.MUSIC_CLASS.length; i++) {
		    if(MusicTimerSetting.MUSIC_CLASS[i].equals(packageName)) {
		        musicPosition = i;
		        break;
		    }
		}
		
		// music player shortcut
		if("android.intent.action.MUSIC_PLAYER".equals(packageName)) {
            // Music Player
		    intent = new Intent("com.lanviro.MusicTimerWidget.key_music");
		    // Every broadcast here uses request code 0; they still get separate PendingIntents
		    // because their actions differ. Tapping the widget body sends key_music in all three
		    // branches.
		    pendingIntent = PendingIntent.getBroadcast(context, 0 /* no requestCode */, intent, 0 /* no flags */);
	        views.setOnClickPendingIntent(R.id.album_appwidget, pendingIntent);
		            
	        // play/pause
	        intent = new Intent(MusicTimerSetting.TOGGLE_ACTION_ARRAY[0]);
	        // Only this branch adds a command extra, "togglepause", to the toggle broadcast taken
	        // from index 0 of the action array.
	        intent.putExtra("command", "togglepause");
	        pendingIntent = PendingIntent.getBroadcast(context, 0 /* no requestCode */, intent, 0 /* no flags */);
	        views.setOnClickPendingIntent(R.id.control_play, pendingIntent);
		            
	        // previous
	        intent = new Intent(MusicTimerSetting.PREVIOUS_ACTION_ARRAY[0]);
	        pendingIntent = PendingIntent.getBroadcast(context, 0 /* no requestCode */, intent, 0 /* no flags */);
	        views.setOnClickPendingIntent(R.id.control_pre, pendingIntent);
		            
		    // next
		    intent = new Intent(MusicTimerSetting.NEXT_ACTION_ARRAY[0]);
		    pendingIntent = PendingIntent.getBroadcast(context, 0 /* no requestCode */, intent, 0 /* no flags */);
		    views.setOnClickPendingIntent(R.id.control_next, pendingIntent);
		} else {
		    // Reached when the saved name is not the default action and the search found no entry;
		    // the buttons then send this app's own key broadcasts instead of a player's actions.
		    if(musicPosition == 0 || musicPosition == 100) {
		        // Music Player
	            intent = new Intent("com.lanviro.MusicTimerWidget.key_music");
	            pendingIntent = PendingIntent.getBroadcast(context, 0 /* no requestCode */, intent, 0 /* no flags */);
	            views.setOnClickPendingIntent(R.id.album_appwidget, pendingIntent);
	            
	            // play/pause
	            intent = new Intent("com.lanviro.MusicTimerWidget.key_toggle");
	            pendingIntent = PendingIntent.getBroadcast(context, 0 /* no requestCode */, intent, 0 /* no flags */);
	            views.setOnClickPendingIntent(R.id.control_play, pendingIntent);
	            
	            // previous
	            intent = new Intent("com.lanviro.MusicTimerWidget.key_pre");
	            pendingIntent = PendingIntent.getBroadcast(context, 0 /* no requestCode */, intent, 0 /* no flags */);
	            views.setOnClickPendingIntent(R.id.control_pre, pendingIntent);
	            
	            // next
	            intent = new Intent("com.lanviro.MusicTimerWidget.key_next");
	            pendingIntent = PendingIntent.getBroadcast(context, 0 /* no requestCode */, intent, 0 /* no flags */);
	            views.setOnClickPendingIntent(R.id.control_next, pendingIntent);
		    } else {
		     // Music Player
                intent = new Intent("com.lanviro.MusicTimerWidget.key_music");
                pendingIntent = PendingIntent.getBroadcast(context, 0 /* no requestCode */, intent, 0 /* no flags */);
                views.setOnClickPendingIntent(R.id.album_appwidget, pendingIntent);
                   
                // play/pause
                intent = new Intent(MusicTimerSetting.TOGGLE_ACTION_ARRAY[musicPosition]);
                pendingIntent = PendingIntent.getBroadcast(context, 0 /* no requestCode */, intent, 0 /* no flags */);
                views.setOnClickPendingIntent(R.id.control_play, pendingIntent);
                   
                // previous
                intent = new Intent(MusicTimerSetting.PREVIOUS_ACTION_ARRAY[musicPosition]);
                pendingIntent = PendingIntent.getBroadcast(context, 0 /* no requestCode */, intent, 0 /* no flags */);
                views.setOnClickPendingIntent(R.id.control_pre, pendingIntent);
                   
                // next
                intent = new Intent(MusicTimerSetting.NEXT_ACTION_ARRAY[musicPosition]);
                pendingIntent = PendingIntent.getBroadcast(context, 0 /* no requestCode */, intent, 0 /* no flags */);
                views.setOnClickPendingIntent(R.id.control_next, pendingIntent);     
		    }
		}
	}

	/**
	 * Sends the views to the widget manager; callers may pass null for the manager, the ids or
	 * both.
	 */
	private void pushUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, RemoteViews views) {
		// Update specific list of appWidgetIds if given, otherwise default to all
		final AppWidgetManager gm = appWidgetManager == null ? AppWidgetManager.getInstance(context): appWidgetManager;
		
		if (appWidgetIds != null) {
			gm.updateAppWidget(appWidgetIds, views);
		} else {
			// Uses the runtime class, so a subclass would address its own component rather than
			// this one.
			gm.updateAppWidget(new ComponentName(context, this.getClass()), views);
		}
	}

	/**
	 * Records the picker's values so getTimeText can preview an end time while no timer is
	 * running.
	 */
	@Override
    public void onTimeChanged(TimePicker view, int hour, int minute) {
        mSettingHour = hour;
        mSettingMinute = minute;
    }
	
	/**
	 * Converts the picked hour and minute to minutes. Example: 1 h and 30 min give 60 + 30 = 90.
	 */
	private int getDuringMinute() {
        return (mSettingHour * 60) + mSettingMinute;  
    } 
	
	/**
	 * Builds "~ " + hour + " : " + minute for the timer end, with each part passed through
	 * Utils.transferTime.
	 */
	private String getTimeText() {
        long time = System.currentTimeMillis();
        
        // A running timer shows its stored end time; otherwise the end is now plus the picked
        // duration.
        if(Utils.isTimerPlayed(mContext)) {
            time = Utils.getEndTime(mContext);
        } else {
            // Example: 90 minutes gives 90 * 60 = 5400 seconds, times 1000L = 5,400,000 ms. The
            // 1000L makes the final product a long.
            time += (1000L * (getDuringMinute() * 60));
        }
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        
        // HOUR_OF_DAY is 0 to 23 in the default time zone, and no date is shown. Example: 23:00
        // plus 90 minutes gives hour 0, minute 30.
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        
        return "~ " + Utils.transferTime(hourOfDay) + " : " + Utils.transferTime(minute);
    }
	
}
