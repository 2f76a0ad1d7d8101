/*
 * Tests the timer screens through Robolectric activities. pastFirstRun() stores the flags that
 * skip the first-run player choice and the review dialog. standard() builds MusicTimerStandard and
 * sets its picker after setup, so the screen reacts as if the user had moved the picker. Results
 * are read from the "checkSetting" end time (through Utils) and from the started, stopped and
 * broadcast intents recorded by the shadow application. They are also read from the dialogs and
 * toasts the screens show. clock() formats a time the way the screens show it, so expected strings
 * match however the time is padded.
 */
package com.lanviro.MusicTimerWidget.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lanviro.MusicTimerWidget.R;
import com.lanviro.MusicTimerWidget.service.MusicTimerService;
import com.lanviro.MusicTimerWidget.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launch, the two timer screens, the end dialog and the first run.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicTimerScreensTest {

	private Application app;
	private ShadowApplication shadowApp;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowApp = shadowOf(app);
	}

	/** A player chosen and the review answered, as after the first run. */
	private void pastFirstRun() {
		// Without these two values, the last test shows that a screen opens the player choice and
		// shows the review dialog.
		app.getSharedPreferences("checkSetting", 0).edit().putBoolean("isSelectMusic", true).commit();
		app.getSharedPreferences("information", 0).edit().putInt("information", 1).commit();
	}

	private void setMusicActive(boolean active) {
		shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(active);
	}

	/** The host reports MusicTimerService running, which is what Utils.isTimerPlayed asks. */
	private void setTimerServiceRunning() {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, MusicTimerService.class);
		List<ActivityManager.RunningServiceInfo> services = Collections.singletonList(info);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
	}

	/**
	 * The hour and minute are set after setup(), so any listeners the screen registers on the
	 * picker see the change.
	 */
	private MusicTimerStandard standard(int hour, int minute) {
		MusicTimerStandard activity = Robolectric.buildActivity(MusicTimerStandard.class).setup().get();
		TimePicker picker = activity.findViewById(R.id.time);
		picker.setHour(hour);
		picker.setMinute(minute);
		return activity;
	}

	private static String clock(long millis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		return Utils.transferTime(cal.get(Calendar.HOUR_OF_DAY)) + " : " + Utils.transferTime(cal.get(Calendar.MINUTE));
	}

	/**
	 * Scans every broadcast recorded since the test began, not only the latest.
	 */
	private boolean sentWidgetUpdate() {
		for (Intent intent : shadowApp.getBroadcastIntents()) {
			if (MusicTimerSetting.WIDGET_UPDATE.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void launchShowsBothTabsEachWithItsBanner() {
		pastFirstRun();
		MusicTimerMain main = Robolectric.buildActivity(MusicTimerMain.class).setup().get();
		TabHost tabHost = main.getTabHost();
		assertEquals(2, tabHost.getTabWidget().getChildCount());
		// The test expects a tab height of 100.
		assertEquals(100, tabHost.getTabWidget().getChildAt(0).getLayoutParams().height);

		Activity standard = main.getLocalActivityManager().getActivity(MusicTimerMain.TAB_STANDARD);
		assertTrue(standard instanceof MusicTimerStandard);
		tabHost.setCurrentTab(1);
		Activity simple = main.getLocalActivityManager().getActivity(MusicTimerMain.TAB_SIMPLE);
		assertTrue(simple instanceof MusicTimerWidget);
		// its timer rows show above the banner
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((ListView) simple.findViewById(R.id.setting_list)).getChildCount() > 0);

		// each tab's ad layout holds the banner
		for (Activity tab : new Activity[] { standard, simple }) {
			LinearLayout adLayout = tab.findViewById(R.id.ad_layout);
			// Each tab is expected to hold the ad banner view as the first child of its ad layout.
			assertTrue(adLayout.getChildAt(0) instanceof com.admixer.AdView);
		}
	}

	@Test
	public void standardScreenShowsSpanAndStopTimeAndDisablesStartAtZero() {
		pastFirstRun();
		MusicTimerStandard activity = standard(0, 0);
		Button start = activity.findViewById(R.id.main_manner_start);
		TextView during = activity.findViewById(R.id.main_manner_during);
		assertFalse(start.isEnabled());
		// At 0:00 the start button is disabled and the span reads "0 minute", in the singular.
		assertEquals("0 minute", during.getText().toString());

		long now = System.currentTimeMillis();
		((TimePicker) activity.findViewById(R.id.time)).setHour(1);
		((TimePicker) activity.findViewById(R.id.time)).setMinute(30);
		assertTrue(start.isEnabled());
		// For example, 1 hour 30 minutes gives 90 minutes, and the stop time is now plus 90 ×
		// 60,000 ms.
		assertEquals("90 minutes", during.getText().toString());
		assertEquals("stop time " + clock(now + 90 * 60000L),
				((TextView) activity.findViewById(R.id.main_manner_stoptime)).getText().toString());
	}

	@Test
	public void startWithMusicSavesEndTimeAndStartsTheService() {
		pastFirstRun();
		setMusicActive(true);
		MusicTimerStandard activity = standard(0, 45);
		long now = System.currentTimeMillis();
		long elapsed = SystemClock.elapsedRealtime();
		activity.findViewById(R.id.main_manner_start).performClick();

		// The wall clock moves between reading now and the click, so the stored end time only has
		// to fall within 5 seconds of now + 45 minutes.
		assertTrue(Math.abs(Utils.getEndTime(app) - (now + 45 * 60000L)) < 5000);
		Intent service = shadowApp.getNextStartedService();
		assertEquals(MusicTimerService.class.getName(), service.getComponent().getClassName());
		// Compared exactly. The emulated elapsed-realtime clock does not move between the read and
		// the click.
		assertEquals(elapsed + 45 * 60000L, service.getLongExtra("duringTime", 0));
		assertEquals(app.getString(R.string.start_timer), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void startWithoutMusicOpensTheEndDialogAndSavesNothing() {
		pastFirstRun();
		setMusicActive(false);
		MusicTimerStandard activity = standard(0, 45);
		activity.findViewById(R.id.main_manner_start).performClick();

		Intent dialog = shadowOf(activity).getNextStartedActivity();
		assertEquals(MusicTimerEndDialogEn2.class.getName(), dialog.getComponent().getClassName());
		// No music is playing, so the end dialog is opened with "stop" set, and no end time or
		// service start follows.
		assertTrue(dialog.getBooleanExtra("stop", false));
		assertEquals(0, Utils.getEndTime(app));
		assertNull(shadowApp.getNextStartedService());
	}

	@Test
	public void simpleScreenStartsTheChosenRowAndResetsOnRowZero() {
		setMusicActive(true);
		MusicTimerWidget activity = Robolectric.buildActivity(MusicTimerWidget.class).setup().get();
		ListView list = activity.findViewById(R.id.setting_list);
		assertEquals(8, list.getAdapter().getCount());
		long now = System.currentTimeMillis();
		// Row 4 is expected to stand for 30 minutes, judging by the end time checked below.
		list.performItemClick(null, 4, 4);
		activity.findViewById(R.id.okButton).performClick();
		assertTrue(Math.abs(Utils.getEndTime(app) - (now + 30 * 60000L)) < 5000);
		assertEquals(MusicTimerService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

		// row 0 resets
		activity = Robolectric.buildActivity(MusicTimerWidget.class).setup().get();
		list = activity.findViewById(R.id.setting_list);
		// Row 0 clears the end time, sends a widget update and stops the service, the same as the
		// reset button on the standard screen.
		list.performItemClick(null, 0, 0);
		activity.findViewById(R.id.okButton).performClick();
		assertEquals(0, Utils.getEndTime(app));
		assertTrue(sentWidgetUpdate());
		assertEquals(MusicTimerService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void resetClearsTheEndTimeStopsTheServiceAndZeroesThePicker() {
		pastFirstRun();
		// A stored end time a minute ahead stands for a running timer that the reset must clear.
		Utils.setEndTime(app, System.currentTimeMillis() + 60000);
		MusicTimerStandard activity = standard(2, 15);
		activity.findViewById(R.id.main_manner_init).performClick();

		assertEquals(0, Utils.getEndTime(app));
		assertTrue(sentWidgetUpdate());
		assertEquals(MusicTimerService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
		TimePicker picker = activity.findViewById(R.id.time);
		assertEquals(0, picker.getHour());
		assertEquals(0, picker.getMinute());
		assertFalse(activity.findViewById(R.id.main_manner_start).isEnabled());
	}

	@Test
	public void whileTheTimerRunsTheScreenShowsItsEndTime() {
		pastFirstRun();
		long end = System.currentTimeMillis() + 3 * 3600000L;
		Utils.setEndTime(app, end);
		setTimerServiceRunning();
		MusicTimerStandard activity = standard(0, 10);
		TextView stopTime = activity.findViewById(R.id.main_manner_stoptime);
		assertEquals("stop time " + clock(end), stopTime.getText().toString());
		// While the service runs, the reset button's label is expected to be the "end" string.
		assertEquals(app.getString(R.string.end), ((Button) activity.findViewById(R.id.main_manner_init)).getText().toString());

		// the countdown refreshes each second from the stored end time
		end += 7 * 60000L;
		Utils.setEndTime(app, end);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals("stop time " + clock(end), stopTime.getText().toString());
	}

	@Test
	public void endDialogTellsEachCaseAndOkClosesIt() {
		// Without the "stop" extra, the dialog gives the timer-end message. With it, the dialog
		// gives the no-music message.
		Activity ended = Robolectric.buildActivity(MusicTimerEndDialogEn2.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.timer_end_message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ended.isFinishing());

		Intent stop = new Intent(app, MusicTimerEndDialogEn2.class).putExtra("stop", true);
		Robolectric.buildActivity(MusicTimerEndDialogEn2.class, stop).setup();
		assertEquals(app.getString(R.string.no_music_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void firstRunOpensThePlayerChoiceAndReviewShowsUntilAnswered() {
		// Fresh preferences count as a first run. The player choice opens and the review dialog
		// shows.
		MusicTimerStandard activity = Robolectric.buildActivity(MusicTimerStandard.class).setup().get();
		assertEquals(ProgressActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(review.isShowing());

		// "later" stores nothing, so the dialog comes back
		review.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, app.getSharedPreferences("information", 0).getInt("information", 0));
		// reset() clears the remembered dialog, so each check below sees only the dialog of the
		// next screen.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(MusicTimerStandard.class).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, app.getSharedPreferences("information", 0).getInt("information", 0));

		ShadowAlertDialog.reset();
		Robolectric.buildActivity(MusicTimerStandard.class).setup();
		// After the negative answer stored 1, a new screen shows no review dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
