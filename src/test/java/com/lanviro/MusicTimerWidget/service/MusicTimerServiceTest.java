/*
 * Exercises MusicTimerService with Robolectric's paused main looper as the clock. Each test starts
 * the service with an absolute deadline in elapsedRealtime milliseconds, passed as the
 * "duringTime" extra. It then advances the looper and inspects the broadcasts in sending order,
 * the stored end time, any started activity and whether the service stopped itself.
 */
package com.lanviro.MusicTimerWidget.service;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.lanviro.MusicTimerWidget.activity.MusicTimerEndDialogEn2;
import com.lanviro.MusicTimerWidget.activity.MusicTimerSetting;
import com.lanviro.MusicTimerWidget.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The timer's end and the rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicTimerServiceTest {

	private Application app;
	private ShadowApplication shadowApp;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowApp = shadowOf(app);
		// Stores an end time one minute ahead, so the first test can see the service clear it to 0
		// when the deadline passes.
		Utils.setEndTime(app, System.currentTimeMillis() + 60000);
	}

	/**
	 * The deadline is absolute: with inMillis 60000 it lies one minute past the looper's current
	 * elapsedRealtime. The controller is returned so that a second start can reach the same
	 * service instance.
	 */
	private ServiceController<MusicTimerService> start(ServiceController<MusicTimerService> controller, long inMillis) {
		Intent intent = new Intent(app, MusicTimerService.class);
		intent.putExtra("duringTime", SystemClock.elapsedRealtime() + inMillis);
		controller.withIntent(intent).startCommand(0, 1);
		return controller;
	}

	/**
	 * idleFor moves the looper clock forward by the given span and runs each task that falls due
	 * within it.
	 */
	private static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private List<String> broadcastActions() {
		List<String> actions = new ArrayList<String>();
		for (Intent intent : shadowApp.getBroadcastIntents()) {
			actions.add(intent.getAction());
		}
		return actions;
	}

	@Test
	public void atTheDeadlineItPausesClearsUpdatesShowsThePopupAndStops() {
		ServiceController<MusicTimerService> timer = start(Robolectric.buildService(MusicTimerService.class).create(), 60000);
		// Starting alone broadcasts WIDGET_UPDATE at index 0, so the broadcasts sent at the end
		// begin at index 1.
		assertEquals(MusicTimerSetting.WIDGET_UPDATE, shadowApp.getBroadcastIntents().get(0).getAction());
		advance(59000);
		assertFalse(broadcastActions().contains(MusicTimerSetting.PAUSE_ACTION_ARRAY[0]));

		// 59000 plus 1000 reaches the 60000 deadline exactly. The expected order then runs pause
		// at index 1, then WIDGET_UPDATE at index 2, then the popup, then the stop.
		advance(1000);
		Intent pause = shadowApp.getBroadcastIntents().get(1);
		assertEquals(MusicTimerSetting.PAUSE_ACTION_ARRAY[0], pause.getAction());
		assertEquals("pause", pause.getStringExtra("command"));
		assertEquals(0, Utils.getEndTime(app));
		assertEquals(MusicTimerSetting.WIDGET_UPDATE, shadowApp.getBroadcastIntents().get(2).getAction());
		Intent popup = shadowApp.getNextStartedActivity();
		assertEquals(MusicTimerEndDialogEn2.class.getName(), popup.getComponent().getClassName());
		assertTrue(shadowOf(timer.get()).isStoppedBySelf());
	}

	@Test
	public void theChosenPlayerGetsItsOwnPauseActionAndNoPopupWhenOff() {
		// MUSIC_CLASS[3] should yield PAUSE_ACTION_ARRAY[3], so the two arrays are matched by
		// index. This player's pause carries no "command" extra, and with endpopup false no
		// activity starts.
		app.getSharedPreferences("checkSetting", 0).edit()
				.putString("packageName", MusicTimerSetting.MUSIC_CLASS[3]).putBoolean("endpopup", false).commit();
		start(Robolectric.buildService(MusicTimerService.class).create(), 1000);
		advance(1000);
		Intent pause = shadowApp.getBroadcastIntents().get(1);
		assertEquals(MusicTimerSetting.PAUSE_ACTION_ARRAY[3], pause.getAction());
		assertNull(pause.getStringExtra("command"));
		assertNull(shadowApp.getNextStartedActivity());
	}

	@Test
	public void aNewStartReplacesTheDeadlineAndAStopDropsIt() {
		ServiceController<MusicTimerService> timer = start(Robolectric.buildService(MusicTimerService.class).create(), 60000);
		// The second start on the same service moves the deadline to 120000. No pause arrives at
		// 60000, which shows the first deadline was dropped.
		start(timer, 120000);
		advance(60000);
		assertFalse(broadcastActions().contains(MusicTimerSetting.PAUSE_ACTION_ARRAY[0]));
		advance(60000);
		assertTrue(broadcastActions().contains(MusicTimerSetting.PAUSE_ACTION_ARRAY[0]));

		// Cleared so the check below sees only broadcasts from the destroyed service.
		shadowApp.clearBroadcastIntents();
		timer = start(Robolectric.buildService(MusicTimerService.class).create(), 60000);
		// Destroying the service before its 60000 deadline must cancel the pending pause, even
		// though the looper then runs 120000 past the start.
		timer.destroy();
		advance(120000);
		assertFalse(broadcastActions().contains(MusicTimerSetting.PAUSE_ACTION_ARRAY[0]));
	}
}
