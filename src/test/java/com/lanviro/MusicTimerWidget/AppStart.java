package com.lanviro.MusicTimerWidget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanviro.MusicTimerWidget.activity.MusicTimerMain;
import com.lanviro.MusicTimerWidget.provider.MusicWidgetProvider;
import com.lanviro.MusicTimerWidget.provider.MusicWidgetProvider2;
import com.lanviro.MusicTimerWidget.provider.MusicWidgetProvider3;
import com.lanviro.MusicTimerWidget.provider.MusicWidgetProvider4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host, Robolectric, as the launcher and the home screen would.
 * MusicTimerMain opens with its tabs, then the four widgets are placed and updated. It prints
 * what each shows and writes a PNG of each under target/start/. Run it with
 * mvn -q test -Dtest=AppStart (the test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// the screen size its PNGs have, so that what it prints is what they show
@Config(qualifiers = "w480dp-h800dp")
public class AppStart {

	@Test
	public void start() throws Exception {
		// setup() runs create, start, resume and the first layout, as a launch from the launcher
		// does.
		MusicTimerMain main = Robolectric.buildActivity(MusicTimerMain.class).setup().get();
		// Runs the work the activity posted to the main looper, so the tabs hold their content
		// before printing.
		shadowOf(Looper.getMainLooper()).idle();
		View screen = main.getWindow().getDecorView();
		print("MusicTimerMain", screen);
		save("MusicTimerMain", screen, 480, 800);
		// Tab 1 is the SIMPLE tab; switching to it posts more work, hence the idle below.
		main.getTabHost().setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		print("MusicTimerMain SIMPLE tab", screen);
		save("MusicTimerMain-simple", screen, 480, 800);

		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		Class<?>[] providers = { MusicWidgetProvider.class, MusicWidgetProvider2.class,
				MusicWidgetProvider3.class, MusicWidgetProvider4.class };
		int[] layouts = { R.layout.album_appwidget, R.layout.album_appwidget2,
				R.layout.album_appwidget3, R.layout.album_appwidget4 };
		// ids[i] is the widget id of providers[i], which is drawn with layouts[i].
		int[] ids = new int[4];
		for (int i = 0; i < 4; i++) {
			ids[i] = widgets.createWidget(providers[i].asSubclass(AppWidgetProvider.class), layouts[i]);
		}
		// The app's widget_update broadcast redraws every placed widget; the idle delivers it.
		app.sendBroadcast(new Intent("com.lanviro.MusicTimerWidget.widget_update"));
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 4; i++) {
			View widget = widgets.getViewFor(ids[i]);
			print(providers[i].getSimpleName(), widget);
			// Widgets are measured 600 wide and at most 300 tall.
			save(providers[i].getSimpleName(), widget, 600, 300);
		}
	}

	/**
	 * Prints the text of every visible TextView, in view-tree order, on one line.
	 */
	private static void print(String name, View view) {
		StringBuilder text = new StringBuilder();
		collect(view, text);
		System.out.println(name + ":" + text);
	}

	private static void collect(View view, StringBuilder text) {
		// A hidden or gone view is skipped together with its children, so only what shows is
		// printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out, so blank labels add no "[]".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	private static void save(String name, View view, int width, int height) throws Exception {
		// The width is fixed and the height is capped, so the view keeps its own height up to the
		// cap, e.g. 800 for the main screen.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// createBitmap throws on a height of 0, so an empty view still gives a 1-pixel-high PNG.
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), Math.max(1, view.getMeasuredHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// a home screen's grey behind the view, so that white text and icons show
		canvas.drawColor(0xff404040);
		view.draw(canvas);
		// Relative to the working directory, which under mvn is the project directory.
		File dir = new File("target/start");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			// PNG is lossless, so the quality 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  -> target/start/" + name + ".png");
	}
}
