/*
 * Drives the settings activity under Robolectric. Each test seeds shared preferences, builds the
 * activity and picks up the settings dialog it shows as the latest AlertDialog. It then works that
 * dialog's views and buttons and checks the stored preferences, the broadcasts, the started
 * components and whether the activity is finishing.
 */
package com.lanviro.MusicTimerWidget.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanviro.MusicTimerWidget.R;
import com.lanviro.MusicTimerWidget.service.MusicAppService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicTimerSettingTest {

	/**
	 * Runs everything queued on the paused main looper, so work posted by a dialog click happens
	 * before the asserts that follow it.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void okStoresTheChoicesBroadcastsAndStartsTheMusicAppService() {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("checkSetting", 0);
		prefs.edit().putBoolean("checkSetting", true).putString("appName", "Melon").commit();
		// Kept in its own preference file so that the check after OK shows that confirming the
		// settings leaves this 4000 untouched.
		app.getSharedPreferences("sensorNum2", 0).edit().putInt("sensorNum2", 4000).commit();
		MusicTimerSetting activity = Robolectric.buildActivity(MusicTimerSetting.class).setup().get();
		// The activity shows its settings as a dialog, so every view is looked up on the latest
		// AlertDialog rather than on the activity.
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Melon", ((TextView) settings.findViewById(R.id.music_app_name)).getText().toString());

		CheckBox transparent = settings.findViewById(R.id.transparent_checkBox);
		CheckBox endPopup = settings.findViewById(R.id.endpopup_checkBox);
		assertTrue(transparent.isChecked());
		transparent.setChecked(false);
		endPopup.setChecked(false);

		// the button colour dialog: nine colours, OK stores the one tapped
		TextView colorButton = settings.findViewById(R.id.select_button_color);
		colorButton.performClick();
		AlertDialog colors = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(9, colors.getListView().getAdapter().getCount());
		// GREEN serves as the tapped list position, the stored colorType and the index into
		// BUTTON_COLOR, so it must match the order of the nine items.
		shadowOf(colors).clickOnItem(MusicTimerSetting.GREEN);
		colors.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(MusicTimerSetting.GREEN, prefs.getInt("colorType", 0));
		assertEquals(MusicTimerSetting.BUTTON_COLOR[MusicTimerSetting.GREEN], colorButton.getCurrentTextColor());

		// The true defaults in the getBoolean calls below make these asserts fail unless OK really
		// wrote false for both unchecked boxes.
		settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(prefs.getBoolean("transparent", true));
		assertFalse(prefs.getBoolean("endpopup", true));
		assertEquals(4000, app.getSharedPreferences("sensorNum2", 0).getInt("sensorNum2", 0));
		ShadowApplication shadowApp = shadowOf(app);
		// The first recorded broadcast must be WIDGET_UPDATE, so nothing earlier in the test, the
		// colour choice included, may broadcast.
		assertEquals(MusicTimerSetting.WIDGET_UPDATE, shadowApp.getBroadcastIntents().get(0).getAction());
		assertEquals(MusicAppService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void thePlayerRowOpensTheChoiceAndCancelStoresNothing() {
		Application app = RuntimeEnvironment.getApplication();
		// the default entry of the player choice, as MusicAppsAdapter stores it
		app.getSharedPreferences("checkSetting", 0).edit().putString("appName", "Default music player")
				.putString("packageName", "android.intent.action.MUSIC_PLAYER").commit();
		MusicTimerSetting activity = Robolectric.buildActivity(MusicTimerSetting.class).setup().get();
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Default music player",
				((TextView) settings.findViewById(R.id.music_app_name)).getText().toString());
		// The started activity is read from the activity's shadow, so the row has to launch
		// ProgressActivity itself rather than open another dialog.
		settings.findViewById(R.id.select_music_app).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProgressActivity.class.getName(), next.getComponent().getClassName());

		((CheckBox) settings.findViewById(R.id.transparent_checkBox)).setChecked(false);
		// Transparent was unchecked just before Cancel, yet no "transparent" key may appear
		// afterward, while the activity still finishes.
		settings.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(app.getSharedPreferences("checkSetting", 0).contains("transparent"));
		assertTrue(activity.isFinishing());
	}
}
