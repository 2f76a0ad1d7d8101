/*
 * Tests MusicAppService by creating it and then driving it with broadcasts, as the player and the
 * widgets would. A metadata broadcast fills the service's static title and track id and the placed
 * widget's text. A broadcast without extras clears them. Key broadcasts become media-button
 * presses aimed at the player stored in the "checkSetting" preferences. The helper send() returns
 * only the broadcasts caused by one intent, so the assertions can count and index them.
 */
package com.lanviro.MusicTimerWidget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lanviro.MusicTimerWidget.provider.MusicWidgetProvider3;
import com.lanviro.MusicTimerWidget.service.MusicAppService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MusicAppService follows the player's track and turns the widgets' keys into
 * the chosen player's actions.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicAppServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	/**
	 * The service reads the chosen player's package and receiver class from these preferences.
	 */
	private final SharedPreferences settings = app.getSharedPreferences("checkSetting", Context.MODE_PRIVATE);

	@Before
	public void startService() {
		// Only create() is called, so the tests rely on whatever the service sets up when it is
		// created.
		Robolectric.buildService(MusicAppService.class).create();
	}

	/**
	 * Clearing first means the returned list holds the intent sent here (index 0) and the
	 * broadcasts its receivers send in reply. Idling the main looper delivers them all before the
	 * list is read.
	 */
	private List<Intent> send(Intent intent) {
		shadowOf(app).clearBroadcastIntents();
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getBroadcastIntents();
	}

	// A metadata broadcast gives the track to the widgets; one without extras clears it.
	@Test
	public void followsThePlayersTrack() {
		View widget = widgets.getViewFor(widgets.createWidget(MusicWidgetProvider3.class, R.layout.album_appwidget3));
		// Track 7 is given as a long, matching the long that getTrackId() is compared with below.
		send(new Intent("com.android.music.metachanged").putExtra("track", "Song").putExtra("artist", "Singer")
				.putExtra("id", 7L));
		assertEquals("Song", MusicAppService.getTitle());
		assertEquals(7L, MusicAppService.getTrackId());
		TextView title = widget.findViewById(R.id.title3);
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals("Song", title.getText().toString());
		assertEquals("Singer", ((TextView) widget.findViewById(R.id.artist3)).getText().toString());

		// This intent carries no track extras, so it stands for the case where the widget text is
		// reset to its initial state.
		send(new Intent("com.android.music.playstatechanged"));
		assertEquals(View.GONE, title.getVisibility());
		assertEquals(app.getString(R.string.widget_initial_text),
				((TextView) widget.findViewById(R.id.artist3)).getText().toString());
	}

	// key_toggle, key_pre and key_next press the media key at the chosen player's receiver;
	// key_music opens the player.
	@Test
	public void keysGoToTheChosenPlayer() {
		ComponentName receiver = new ComponentName("org.test.player", "org.test.player.MediaButtonReceiver");
		settings.edit().putString("packageName", receiver.getPackageName())
				.putString("activityName", receiver.getClassName()).commit();
		String[] keys = { "key_toggle", "key_pre", "key_next" };
		int[] codes = { KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_NEXT };
		for (int k = 0; k < 3; k++) {
			List<Intent> sent = send(new Intent("com.lanviro.MusicTimerWidget." + keys[k]));
			// Three broadcasts are expected: the key intent itself, a key-down press and a key-up
			// press.
			assertEquals(3, sent.size());
			for (int i = 1; i <= 2; i++) {
				Intent press = sent.get(i);
				assertEquals(Intent.ACTION_MEDIA_BUTTON, press.getAction());
				assertEquals(receiver, press.getComponent());
				KeyEvent key = press.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				assertEquals(codes[k], key.getKeyCode());
				// Index 1 is expected to be the down event and index 2 the up event, both carrying
				// the key code at position k of codes.
				assertEquals(i == 1 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, key.getAction());
			}
		}

		ComponentName main = new ComponentName("org.test.player", "org.test.player.Main");
		// key_music needs a MAIN/LAUNCHER activity in the chosen package to open, so one is
		// registered with the package manager here.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		send(new Intent("com.lanviro.MusicTimerWidget.key_music"));
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(main, opened.getComponent());
		// The activity is started from outside an activity, so the new-task flag must be set.
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	// With no player stored, key_music opens the default music player.
	@Test
	public void keyMusicOpensTheDefaultPlayer() {
		send(new Intent("com.lanviro.MusicTimerWidget.key_music"));
		// No player is stored in the fresh preferences, so the service falls back to the generic
		// music-player action rather than a component.
		assertEquals("android.intent.action.MUSIC_PLAYER", shadowOf(app).getNextStartedActivity().getAction());
	}

	// changeSetting redraws the widgets, whose buttons then go to the new player.
	@Test
	public void changeSettingRewiresTheWidgets() {
		View widget = widgets.getViewFor(widgets.createWidget(MusicWidgetProvider3.class, R.layout.album_appwidget3));
		// Only the package name is set. The button's action is expected to come from that package
		// alone.
		settings.edit().putString("packageName", "com.iloen.melon").commit();
		send(new Intent("com.lanviro.MusicTimerWidget.changeSetting"));
		widget.findViewById(R.id.control_play3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The click's broadcast is the last one recorded, because earlier broadcasts in this test
		// happened before it.
		assertEquals("com.iloen.melon.intent.action.playservicepause", sent.get(sent.size() - 1).getAction());
	}
}
