/*
 * Holds one selectable app's label, icon and launch target, with both flags defaulting to false.
 */
package com.lanviro.MusicTimerWidget.data;

import android.graphics.Bitmap;

public class AppInfo {

	public CharSequence title;
	public Bitmap iconBitmap;
	public String packageName;
	public String activityName;
	public boolean isTimer = false;
	public boolean isChecked = false;
}
