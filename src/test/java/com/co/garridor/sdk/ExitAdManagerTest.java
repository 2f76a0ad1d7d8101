/*
 * Runs ExitAdManager against a local StandInAdServer reached through the SDK's adsdk_pref URL
 * keys. It covers the daily exit-info fetch, reuse of the saved file on a second call, recovery
 * when the gateway fails or answers garbage, the wait before an interval report, and what a failed
 * report records. Each test starts with a cleared cache, no shown time and mounted storage, and
 * waits for AsyncTask work by idling the main looper.
 */
package com.co.garridor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import adserver.StandInAdServer;

import com.co.garridor.sdk.a.AdHelper;
import com.co.garridor.sdk.c.ExitAdManager;
import com.co.garridor.sdk.g.AdInfoModel;
import com.co.garridor.sdk.i.DeviceInfo;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExitAdManagerTest {
	/**
	 * One day in milliseconds, 86,400,000, for moving the shown time back by whole days.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	/**
	 * A singleton shared by every test, which is why setUp clears its cache each time.
	 */
	private final ExitAdManager manager = ExitAdManager.getInstance();
	private Context context;
	private long now;
	private StandInAdServer server;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Taken before any request so the failed-report test can bound the new shown time from
		// below.
		now = System.currentTimeMillis();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		manager.clearCache();
		// Resets both the static shown time and the stored key_last_shown_time, so no earlier
		// test's time survives.
		AdHelper.setLastShownTime(context, -1);
		server = new StandInAdServer(new String[] {"1", "http://127.0.0.1/1.png", "http://127.0.0.1/ad/1"},
				new String[] {"2", "http://127.0.0.1/2.png", "http://127.0.0.1/ad/2"});
		server.start();
		// Gateway, ad and report base URLs all go to the local server, so every request reaches
		// it.
		pointAt(server.gatewayUrl(), server.baseUrl());
	}

	@After
	public void tearDown() {
		// Null once failedReport_setsTheShownTimeToNow has stopped the server itself.
		if (server != null)
			server.stop();
	}

	private void pointAt(String gateway, String base) {
		context.getSharedPreferences("adsdk_pref", Context.MODE_PRIVATE).edit()
				.putString("key_gateway_url", gateway).putString("key_ad_url", base).putString("key_report_url", base).commit();
	}

	/** Idles the main looper until done, at most ms of real time (tasks run on AsyncTask's threads). */
	private static void waitFor(Callable<Boolean> done, int ms) throws Exception {
		// done is checked before each round of about 10 ms. 5000 allows 500 rounds and 300 allows
		// 30, so a condition that never holds waits the whole time.
		for (int i = 0; i < ms / 10 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private void waitForAdInfo() throws Exception {
		waitFor(() -> manager.getAdInfo() != null, 5000);
		// The loop ends silently on timeout, so these asserts are what make a slow fetch fail.
		assertNotNull("no exit-ad info", manager.getAdInfo());
		// Two, because setUp gives the server two ad entries.
		assertEquals(2, manager.getAdInfo().getAds().size());
	}

	@Test
	public void requestExitAd_firstCallOfTheDayFetchesTheExitInfo() throws Exception {
		manager.requestExitAd(context);
		waitForAdInfo();

		// Index 1 is the second entry given to the server, showing the order is kept.
		AdInfoModel.Ad ad = manager.getAdInfo().getAds().get(1);
		assertEquals("2", ad.getId());
		assertEquals("http://127.0.0.1/ad/2", ad.getLinkUrl());
		// The fetch saved the file and stamped key_last_receive_time, which
		// hasSuccessfulReceiveToday compares with today.
		assertNotNull(AdHelper.readFile(context, "interstitial_exit_info_xml.xml"));
		assertTrue(DeviceInfo.hasSuccessfulReceiveToday(context));
	}

	@Test
	public void requestIntervalAd_sendsTheExitReport() throws Exception {
		manager.requestIntervalAd(context);
		waitFor(() -> server.reportCount() == 1, 5000);

		assertEquals(1, server.reportCount());
		// A successful report leaves the shown time at -1.
		assertEquals(-1, AdHelper.getLastShownTime());

		// the interval request's gateway answer does not count as the day's exit-ad info
		manager.requestExitAd(context);
		waitForAdInfo();
	}

	@Test
	public void loadExitInfo_parsesTheSavedFile() throws Exception {
		FileOutputStream out = context.openFileOutput("interstitial_exit_info_xml.xml", Context.MODE_PRIVATE);
		out.write("<adInfo>\n <ad id=\"7\" image=\"http://127.0.0.1/7.png\" link=\"http://127.0.0.1/ad/7\"/>\n</adInfo>".getBytes("UTF-8"));
		out.close();

		manager.loadExitInfo(context);

		AdInfoModel.Ad ad = manager.getAdInfo().getAds().get(0);
		assertEquals("7", ad.getId());
		assertEquals("http://127.0.0.1/7.png", ad.getImageUrl());
	}

	@Test
	public void secondCallOfTheDay_loadsTheFileAndAsksTheServerNothing() throws Exception {
		manager.requestExitAd(context);
		waitForAdInfo();
		// Only the in-memory info is dropped. The file and today's receive time remain, so the
		// next call takes the file path.
		manager.clearCache();
		int requests = server.requestCount();

		manager.requestExitAd(context);

		// Checked without idling the looper, so the info must have been loaded synchronously.
		assertEquals(2, manager.getAdInfo().getAds().size());	// at once, from the file
		// Waits the full 300 ms to give any stray request time to reach the server.
		waitFor(() -> false, 300);
		assertEquals(requests, server.requestCount());
	}

	@Test
	public void noSdCard_doesNothing() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

		manager.requestExitAd(context);
		manager.requestIntervalAd(context);

		waitFor(() -> false, 300);
		assertEquals(0, server.requestCount());
		assertNull(manager.getAdInfo());
	}

	@Test
	public void gatewayFailure_refetchesTheExitInfo() throws Exception {
		// A path the server does not serve gives a non-200 answer, which HttpHelper turns into
		// null.
		pointAt(server.baseUrl() + "nogateway", server.baseUrl());	// 404

		manager.requestExitAd(context);

		waitForAdInfo();
		assertTrue(DeviceInfo.hasSuccessfulReceiveToday(context));
	}

	@Test
	public void unparseableGatewayAnswer_refetchesTheExitInfo() throws Exception {
		// AdParser.parseResponse throws on this answer, yet the exit info must still arrive.
		server.setGatewayGarbage(true);

		manager.requestExitAd(context);

		waitForAdInfo();
		assertTrue(DeviceInfo.hasSuccessfulReceiveToday(context));
	}

	@Test
	public void intervalAd_waitsThreeDaysFromTheShownTime() throws Exception {
		// Two days before now is too soon: no request at all reaches the server.
		AdHelper.setLastShownTime(context, now - 2 * DAY);
		manager.requestIntervalAd(context);
		waitFor(() -> false, 300);
		assertEquals(0, server.requestCount());

		// Three days before now is enough, and exactly one report is expected.
		AdHelper.setLastShownTime(context, now - 3 * DAY);
		manager.requestIntervalAd(context);
		waitFor(() -> server.reportCount() == 1, 5000);
		assertEquals(1, server.reportCount());
	}

	@Test
	public void failedReport_setsTheShownTimeToNow() throws Exception {
		server.stop();	// nothing answers on its port now
		// Clearing the field keeps tearDown from stopping the server twice.
		server = null;

		manager.requestIntervalAd(context);

		// Any value other than -1 means the failure path has run.
		waitFor(() -> AdHelper.getLastShownTime() != -1, 5000);
		// The stored time lies between setUp's now and the current clock, so it was read from the
		// clock during this test.
		assertTrue(AdHelper.getLastShownTime() >= now);
		assertTrue(AdHelper.getLastShownTime() <= System.currentTimeMillis());
		// Stored as a string, since AdHelper.setPreference keeps only strings.
		assertEquals("true", AdHelper.getPreference(context, "key_sub_isin"));
	}
}
