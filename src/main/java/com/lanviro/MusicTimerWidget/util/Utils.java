/*
 * Static helpers for the music timer: zero-padding time parts, checking whether the timer service
 * is running, opening the end dialog, naming or playing ringtones, and storing the timer's end
 * time. The end time lives under key "time" in the private "checkSetting" preferences, which
 * setEndTime, getEndTime and initEndTime all share. getEndTime returns 0 both before any
 * setEndTime call and after initEndTime.
 */
package com.lanviro.MusicTimerWidget.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

import com.lanviro.MusicTimerWidget.activity.MusicTimerEndDialogEn2;

import java.util.List;

public class Utils {

	public static final String PACKAGE_NAME = "com.lanviro.callsetting";
	public static final String PREFERENCES_NAME = "Timer";
	public static final String START = "start";
	public static final String RINGTONE = "ringtone";
	public static final String RINGWHENOFF = "ringwhenoff";
	private static final String KEY_AUTOANSWER = "auto_answer";
	private static final String CALL_SETTINGS_PREF = "CallSettings";
	public static final int TIMER = 200;
	private static int mEndTime;

	/**
	 * Pads values below 10 with one leading zero for clock display, so 7 becomes "07" while 12
	 * stays "12".
	 */
	public static String transferTime(int time) {
		String temp;
		if (time < 10) {
			temp = "0" + time;
		} else {
			temp = "" + time;
		}
		return temp;
	}

	// 뮤직 타이머 서비스가 실행 중이면 true
	public static boolean isTimerPlayed(Context context) {
		boolean isTimerPlay = false;
		String serviceClassName = "com.lanviro.MusicTimerWidget.service.MusicTimerService";
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager
				.getRunningServices(Integer.MAX_VALUE);

		if (runningServiceInfos.size() > 0) {
			for (int i = 0; i < runningServiceInfos.size(); i++) {
				ActivityManager.RunningServiceInfo runningServiceInfo = runningServiceInfos
						.get(i);
				ComponentName serviceName = runningServiceInfo.service;
				// Compares the full class name of each running service, and the loop stops at the
				// first match.
				if (serviceName.getClassName().equals(serviceClassName)) {
					isTimerPlay = true;
					break;
				}
			}
		}

		return isTimerPlay;
	}

	/**
	 * 팝업을 띄운다
	 */
	public static void showEndPopup(Context context) {
		Intent intent = new Intent(context, MusicTimerEndDialogEn2.class);

		// 플래그 설정 꼭 해야함
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Without the new-task flag, starting an activity from a non-activity context such as a
		// service or widget throws, because there is no calling task to join.
		context.startActivity(intent);
	}

	/**
	 * 알림음 제목 얻기
	 */
	public static String getContentName(Context context, String soundPath) {
		Ringtone ringtone = RingtoneManager.getRingtone(context,
				Uri.parse(soundPath));
		return ringtone.getTitle(context);
	}

	/**
	 * 알림음 재생
	 */
	public static void ringNotification(Context context) {
		Ringtone ringtone = RingtoneManager.getRingtone(context,
				Settings.System.DEFAULT_NOTIFICATION_URI);
		ringtone.play();
	}
	
	/**
	 * Stored as a long, unlike the unused int field above.
	 */
	public static long getEndTime(Context c)
	{
		//SharedPreferences가져오게요
		SharedPreferences settings = c.getSharedPreferences("checkSetting",Context.MODE_PRIVATE);
		return settings.getLong("time", 0);
	}
	public static void setEndTime(Context c, long endTime)
	{
		SharedPreferences settings = c.getSharedPreferences("checkSetting", Context.MODE_PRIVATE);
        //Editor를 통해 저장해요
        SharedPreferences.Editor editor = settings.edit();
        //끝나는 시간을 long으로 넣어요
        editor.putLong("time", endTime);
        // commit writes synchronously before returning.
        editor.commit();
	}
	public static void initEndTime(Context c) {
		SharedPreferences settings = c.getSharedPreferences("checkSetting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Writing 0 makes getEndTime report the same value as when nothing was ever stored.
		editor.putLong("time", 0);
		editor.commit();
	}
}
