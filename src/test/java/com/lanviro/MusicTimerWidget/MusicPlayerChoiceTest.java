/*
 * Tests choosing a player from start to finish. The test registers launcher activities and
 * media-button receivers with the package manager, then sets up ProgressActivity. Its background
 * thread is expected to start MusicAppSelectActivity. openSelectionScreen() polls for that start
 * and builds the screen from the captured intent. titles() lays out the list so its rows exist and
 * can be read. Tapping a row must store the player in "checkSetting", broadcast changeSetting and
 * finish both screens. Loading again, after a recreate or a second visit, must not list a player
 * twice.
 */
package com.lanviro.MusicTimerWidget;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.lanviro.MusicTimerWidget.activity.MusicAppSelectActivity;
import com.lanviro.MusicTimerWidget.activity.ProgressActivity;
import com.lanviro.MusicTimerWidget.util.FastBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ProgressActivity collects the players, MusicAppSelectActivity lists them, a tap chooses one.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerChoiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowPackageManager packages = shadowOf(app.getPackageManager());

	/**
	 * Registers an activity with a label and a MAIN/LAUNCHER filter, the way an installed app's
	 * entry point appears.
	 */
	private void launcher(String pkg, String label) {
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		packages.addActivityIfNotPresent(main).nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(main, filter);
	}

	/**
	 * Registers a receiver with a label that accepts ACTION_MEDIA_BUTTON.
	 */
	private void mediaButtonReceiver(String pkg, String label) {
		ComponentName receiver = new ComponentName(pkg, pkg + ".MediaButtonReceiver");
		packages.addReceiverIfNotPresent(receiver).nonLocalizedLabel = label;
		packages.addIntentFilterForReceiver(receiver, new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
	}

	@Test
	public void choosingAPlayerStoresItAndClosesBothScreens() throws Exception {
		// The launcher-only package and the recorder package do not appear in the expected list
		// below. The list is only the default entry and two of the three media-button receivers.
		launcher("com.iloen.melon", "Melon");
		launcher("org.test.notes", "Notes");
		mediaButtonReceiver("com.iloen.melon", "Melon");
		mediaButtonReceiver("org.test.player", "Player");
		mediaButtonReceiver("com.sec.android.app.voicerecorder", "Recorder");

		ActivityController<ProgressActivity> progress = Robolectric.buildActivity(ProgressActivity.class).setup();
		ActivityController<MusicAppSelectActivity> select = openSelectionScreen();
		ListView list = select.get().getListView();
		// The first row is the built-in default entry. The receivers' labels follow it.
		assertEquals("[Default music player, Melon, Player]", titles(list));
		// recreating the loading screen, as a rotation does, lists each player once
		progress.recreate();
		assertEquals("[Default music player, Melon, Player]", titles(openSelectionScreen().get().getListView()));

		// Child 2 is the third row, the "Player" receiver, so the stored values below must come
		// from that receiver.
		CheckedTextView row = (CheckedTextView) list.getChildAt(2);
		assertTrue(row.getCompoundDrawables()[0] instanceof FastBitmapDrawable);
		row.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		SharedPreferences settings = app.getSharedPreferences("checkSetting", Context.MODE_PRIVATE);
		assertEquals("org.test.player", settings.getString("packageName", null));
		assertEquals("org.test.player.MediaButtonReceiver", settings.getString("activityName", null));
		assertEquals("Player", settings.getString("appName", null));
		assertTrue(settings.getBoolean("isSelectMusic", false));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("com.lanviro.MusicTimerWidget.changeSetting", sent.get(sent.size() - 1).getAction());
		assertTrue(select.get().isFinishing());
		// back on the loading screen, it closes too
		progress.pause().stop().restart();
		assertTrue(progress.get().isFinishing());

		// a second visit in the same run lists each player once
		select.destroy();
		// A fresh ProgressActivity in the same process checks that a second load does not add to a
		// list left over from the first.
		Robolectric.buildActivity(ProgressActivity.class).setup();
		assertEquals("[Default music player, Melon, Player]", titles(openSelectionScreen().get().getListView()));
	}

	/** Waits for ProgressActivity's own thread to load the list and start the selection screen, and opens it. */
	private ActivityController<MusicAppSelectActivity> openSelectionScreen() throws Exception {
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(50);
			next = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull(next);
		assertEquals(MusicAppSelectActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MusicAppSelectActivity.class, next).setup();
	}

	private static String titles(ListView list) {
		// The ListView only creates child rows during layout, and getChildCount() counts only
		// those rows. An 800-pixel height leaves room for the three expected rows.
		list.layout(0, 0, 480, 800);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(((CheckedTextView) list.getChildAt(i)).getText().toString());
		}
		return titles.toString();
	}
}
