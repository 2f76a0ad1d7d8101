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

import org.junit.Before;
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
 * Job 9: ProgressActivity collects the players, MusicAppSelectActivity lists them, a tap chooses one.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerChoiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowPackageManager packages = shadowOf(app.getPackageManager());

	@Before
	public void clearList() {
		// ProgressActivity only appends to this static list, which outlives a test.
		ProgressActivity.musicAppslist.clear();
	}

	private void launcher(String pkg, String label) {
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		packages.addActivityIfNotPresent(main).nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(main, filter);
	}

	private void mediaButtonReceiver(String pkg, String label) {
		ComponentName receiver = new ComponentName(pkg, pkg + ".MediaButtonReceiver");
		packages.addReceiverIfNotPresent(receiver).nonLocalizedLabel = label;
		packages.addIntentFilterForReceiver(receiver, new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
	}

	@Test
	public void choosingAPlayerStoresItAndClosesBothScreens() throws Exception {
		launcher("com.iloen.melon", "Melon");
		launcher("org.test.notes", "Notes");
		mediaButtonReceiver("com.iloen.melon", "Melon");
		mediaButtonReceiver("org.test.player", "Player");
		mediaButtonReceiver("com.sec.android.app.voicerecorder", "Recorder");

		ActivityController<ProgressActivity> progress = Robolectric.buildActivity(ProgressActivity.class).setup();
		// the list loads in ProgressActivity's own thread, which then starts the selection screen
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(50);
			next = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull(next);
		assertEquals(MusicAppSelectActivity.class.getName(), next.getComponent().getClassName());

		MusicAppSelectActivity select = Robolectric.buildActivity(MusicAppSelectActivity.class, next).setup().get();
		ListView list = select.getListView();
		list.layout(0, 0, 480, 800);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(((CheckedTextView) list.getChildAt(i)).getText().toString());
		}
		assertEquals("[Default music player, Melon, Player]", titles.toString());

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
		assertTrue(select.isFinishing());
		// back on the loading screen, it closes too
		progress.pause().stop().restart();
		assertTrue(progress.get().isFinishing());
	}
}
