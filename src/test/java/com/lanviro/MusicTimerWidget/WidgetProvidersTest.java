/*
 * Tests the four home-screen widgets as Robolectric's widget host places them. placeAll() creates
 * one widget per provider and keeps their ids in ids, in the same order as the rows of VIEWS.
 * view() then finds any child in a placed widget's current views. Each test sets the
 * "checkSetting" preferences or the host state (audio, running services, a media-store provider),
 * and triggers a redraw by broadcast or by placing widgets. It then reads visibility, text colour,
 * drawable resource ids or the broadcast a click sends. click() clears the recorded broadcasts
 * first, so it returns only what that click caused.
 */
package com.lanviro.MusicTimerWidget;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanviro.MusicTimerWidget.activity.MusicTimerMain;
import com.lanviro.MusicTimerWidget.activity.ProgressActivity;
import com.lanviro.MusicTimerWidget.provider.MusicWidgetProvider;
import com.lanviro.MusicTimerWidget.provider.MusicWidgetProvider2;
import com.lanviro.MusicTimerWidget.provider.MusicWidgetProvider3;
import com.lanviro.MusicTimerWidget.provider.MusicWidgetProvider4;
import com.lanviro.MusicTimerWidget.service.MusicAppService;
import com.lanviro.MusicTimerWidget.service.MusicTimerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The four widgets as the home screen places them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetProvidersTest {

	// Per widget: background, timer text, play, previous (0: widget 2 has none), next, music area.
	private static final int[][] VIEWS = {
			{ R.id.album_bg, R.id.timer, R.id.control_play, R.id.control_pre, R.id.control_next, R.id.album_appwidget },
			{ R.id.album_bg2, R.id.timer2, R.id.control_play2, 0, R.id.control_next2, R.id.control_music },
			{ R.id.album_bg3, R.id.timer3, R.id.control_play3, R.id.control_pre3, R.id.control_next3, R.id.album_appwidget3 },
			{ R.id.album_bg4, R.id.timer4, R.id.control_play4, R.id.control_pre4, R.id.control_next4, R.id.album_appwidget4 } };

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	private final SharedPreferences settings = app.getSharedPreferences("checkSetting", Context.MODE_PRIVATE);
	/**
	 * Filled by placeAll(). Tests that place widgets some other way leave it at zeros and do not
	 * call view().
	 */
	private final int[] ids = new int[4];

	private void placeAll() {
		Class<?>[] providers = { MusicWidgetProvider.class, MusicWidgetProvider2.class,
				MusicWidgetProvider3.class, MusicWidgetProvider4.class };
		int[] layouts = { R.layout.album_appwidget, R.layout.album_appwidget2, R.layout.album_appwidget3,
				R.layout.album_appwidget4 };
		for (int w = 0; w < 4; w++) {
			ids[w] = widgets.createWidget(providers[w].asSubclass(AppWidgetProvider.class), layouts[w]);
		}
	}

	private void broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private <T extends View> T view(int widget, int id) {
		return widgets.getViewFor(ids[widget]).findViewById(id);
	}

	/**
	 * getIdentifier returns 0 for a name with no drawable, so a wrong suffix shows up as a
	 * mismatch against a real id.
	 */
	private int drawable(String name) {
		return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
	}

	/** Clicks a widget view and gives the broadcast its PendingIntent sent. */
	private Intent click(int widget, int id) {
		shadowOf(app).clearBroadcastIntents();
		view(widget, id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// A click that sends nothing leaves the list empty, and get(-1) then throws instead of
		// returning a stale intent.
		return sent.get(sent.size() - 1);
	}

	// widget_update redraws every placed widget; the background shows once "transparent" is off.
	@Test
	public void widgetUpdateRedrawsEveryPlacedWidget() {
		placeAll();
		for (int w = 0; w < 4; w++) {
			// With nothing stored, every background is expected to start hidden.
			assertEquals(View.GONE, view(w, VIEWS[w][0]).getVisibility());
		}
		settings.edit().putBoolean("transparent", false).commit();
		broadcast("com.lanviro.MusicTimerWidget.widget_update");
		for (int w = 0; w < 4; w++) {
			assertEquals(View.VISIBLE, view(w, VIEWS[w][0]).getVisibility());
		}
	}

	// colorType 0..8: text colour and icon set; the play icon shows pause while music plays.
	@Test
	public void colorTypePicksTextColourAndIcons() {
		// Indexed by colorType. For example, type 3 expects 0xFFFF1493 text and icons with the
		// "_p" suffix.
		int[] colours = { Color.WHITE, Color.BLACK, Color.YELLOW, 0xFFFF1493, 0xFF0000CC, Color.CYAN,
				0xFF2BFF00, Color.RED, 0xFF571CA1 };
		String[] suffixes = { "", "_b", "_y", "_p", "_l", "_s", "_g", "_r", "_u" };
		placeAll();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		for (int type = 0; type < 9; type++) {
			// Even types play and odd types do not, so the nine passes cover both icons across the
			// sets. For example, type 3 expects ic_appwidget_music_play_p.
			boolean playing = type % 2 == 0;
			shadowOf(audio).setIsMusicActive(playing);
			settings.edit().putInt("colorType", type).commit();
			broadcast("com.lanviro.MusicTimerWidget.widget_update");
			for (int w = 0; w < 4; w++) {
				String at = "widget " + (w + 1) + " type " + type;
				assertEquals(at, colours[type], this.<TextView>view(w, VIEWS[w][1]).getCurrentTextColor());
				assertEquals(at, drawable((playing ? "ic_appwidget_music_pause" : "ic_appwidget_music_play")
						+ suffixes[type]), resId(w, VIEWS[w][2]));
				assertEquals(at, drawable("ic_appwidget_music_next" + suffixes[type]), resId(w, VIEWS[w][4]));
			}
		}
	}

	private int resId(int widget, int id) {
		// The shadow records which resource the ImageView's drawable was loaded from, so icons can
		// be compared by resource id.
		return shadowOf(this.<ImageView>view(widget, id).getDrawable()).getCreatedFromResId();
	}

	// While MusicTimerService runs, each widget shows the stored end time.
	@Test
	public void endTimeShowsWhileTimerRuns() {
		// Sets the stored end time to 07:05 today. Only the hour and minute are asserted, so the
		// date does not matter.
		Calendar end = Calendar.getInstance();
		end.set(Calendar.HOUR_OF_DAY, 7);
		end.set(Calendar.MINUTE, 5);
		settings.edit().putLong("time", end.getTimeInMillis()).commit();
		placeAll();
		for (int w = 0; w < 4; w++) {
			// The host reports no running timer service yet, so the timer text stays hidden
			// despite the stored time.
			assertEquals(View.GONE, view(w, VIEWS[w][1]).getVisibility());
		}
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, MusicTimerService.class);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// Utils-style checks ask the ActivityManager for running services. This list makes
		// MusicTimerService look like it is running.
		shadowOf(am).setServices(Collections.singletonList(running));
		broadcast("com.sec.android.widgetapp.APPWIDGET_RESIZE");
		for (int w = 0; w < 4; w++) {
			TextView timer = view(w, VIEWS[w][1]);
			assertEquals(View.VISIBLE, timer.getVisibility());
			// Hour and minute are zero-padded to two digits and shown after a tilde.
			assertEquals("~ 07 : 05", timer.getText().toString());
		}
	}

	// Widgets 3 and 4 show the current track's album art from the media store, scaled.
	@Test
	public void albumArtFromTheMediaStore() throws Exception {
		Bitmap art = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		art.eraseColor(Color.RED);
		Media.art = new File(app.getCacheDir(), "art.png");
		try (FileOutputStream out = new FileOutputStream(Media.art)) {
			art.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Robolectric.buildContentProvider(Media.class).create("media");
		placeAll();
		Robolectric.buildService(MusicAppService.class).create();
		Intent track = new Intent("com.android.music.metachanged").putExtra("id", 7L);
		app.sendBroadcast(track);
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap shown = ((BitmapDrawable) this.<ImageView>view(2, R.id.control_music3).getDrawable()).getBitmap();
		// The 300-pixel source is expected at 199 pixels wide on widget 3 and 99 pixels high on
		// widget 4. The centre pixel keeps the source's red.
		assertEquals(199, shown.getWidth());
		assertEquals(Color.RED, shown.getPixel(100, 100));
		assertEquals(99, ((BitmapDrawable) this.<ImageView>view(3, R.id.control_album4).getDrawable())
				.getBitmap().getHeight());
		// a track the media store does not know keeps the icon on widget 3 and no art on widget 4
		app.sendBroadcast(track.putExtra("id", 8L));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(drawable("ic_appwidget_music_duration"), resId(2, R.id.control_music3));
		assertNull(((BitmapDrawable) this.<ImageView>view(3, R.id.control_album4).getDrawable()).getBitmap());
	}

	/** The host's media store: track 7 of album 3, and album 3's art. */
	public static class Media extends ContentProvider {
		/**
		 * Static because Robolectric builds the provider instance itself. The test sets the file
		 * before any query or open happens.
		 */
		static File art;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Always returns one row, track 7 of album 3, ignoring the URI, projection and
			// selection.
			MatrixCursor rows = new MatrixCursor(new String[] { "_id", "album_id" });
			rows.addRow(new Object[] { 7, 3 });
			return rows;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Only album 3's art URI opens a file. Any other URI fails the way a missing file
			// would.
			if (!"content://media/external/audio/albumart/3".equals(uri.toString())) {
				throw new FileNotFoundException(uri.toString());
			}
			return ParcelFileDescriptor.open(art, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		// not asked for
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	// With the default player, the timer button opens the app and play/pause toggles it.
	@Test
	public void widgetButtons() {
		placeAll();
		// The timer button starts an activity rather than a broadcast, so it is checked through
		// the started-activity queue instead of click().
		view(2, R.id.control_timer3).performClick();
		assertEquals(MusicTimerMain.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		Intent toggle = click(2, R.id.control_play3);
		assertEquals("com.android.music.musicservicecommand", toggle.getAction());
		assertEquals("togglepause", toggle.getStringExtra("command"));
		assertEquals("com.lanviro.MusicTimerWidget.key_music", click(2, R.id.text_appwidget3).getAction());
	}

	// A known player (MUSIC_CLASS 1..4) gets its own actions; any other, the app's key_* broadcasts.
	@Test
	public void buttonsFollowTheChosenPlayer() {
		// Each row holds a package name and then the expected play/pause, previous and next
		// actions. The last two packages are expected to get the app's own key_* broadcasts.
		String[][] players = {
				{ "com.iloen.melon", "com.iloen.melon.intent.action.playservicepause",
						"com.iloen.melon.intent.action.playserviceprev", "com.iloen.melon.intent.action.playservicenext" },
				{ "jp.tom016.flipf", "jp.tom016.flipf.ACTION_PLAY_TOGGLE.free",
						"jp.tom016.flipf.ACTION_MOVE_TO_PREV.free", "jp.tom016.flipf.ACTION_MOVE_TO_NEXT.free" },
				{ "com.sec.android.app.music", "com.lanviro.MusicTimerWidget.key_toggle",
						"com.lanviro.MusicTimerWidget.key_pre", "com.lanviro.MusicTimerWidget.key_next" },
				{ "org.test.player", "com.lanviro.MusicTimerWidget.key_toggle",
						"com.lanviro.MusicTimerWidget.key_pre", "com.lanviro.MusicTimerWidget.key_next" } };
		placeAll();
		for (String[] player : players) {
			settings.edit().putString("packageName", player[0]).commit();
			broadcast("com.lanviro.MusicTimerWidget.widget_update");
			for (int w = 0; w < 4; w++) {
				String at = "widget " + (w + 1) + " " + player[0];
				for (int b = 1; b <= 3; b++) {
					// Column b + 1 of VIEWS holds the play, previous or next button. A 0 there
					// (widget 2's previous) is skipped.
					if (VIEWS[w][b + 1] != 0) {
						assertEquals(at, player[b], click(w, VIEWS[w][b + 1]).getAction());
					}
				}
				// Column 5 is the music area, which is expected to send key_music whichever player
				// is chosen.
				assertEquals(at, "com.lanviro.MusicTimerWidget.key_music", click(w, VIEWS[w][5]).getAction());
			}
		}
	}

	// The first widget, with no player chosen, opens ProgressActivity and starts MusicAppService.
	@Test
	public void enableOpensThePlayerChoice() {
		// With empty preferences no player is chosen, so placing the first widget is expected to
		// open the player choice and start the service.
		widgets.createWidget(MusicWidgetProvider.class, R.layout.album_appwidget);
		Intent choice = shadowOf(app).getNextStartedActivity();
		assertEquals(ProgressActivity.class.getName(), choice.getComponent().getClassName());
		assertTrue((choice.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals(MusicAppService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void enableWithAPlayerChosenOpensNothing() {
		// With a player already chosen, placing a widget is expected to open no activity but still
		// start the service.
		settings.edit().putBoolean("isSelectMusic", true).commit();
		widgets.createWidget(MusicWidgetProvider3.class, R.layout.album_appwidget3);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(MusicAppService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
