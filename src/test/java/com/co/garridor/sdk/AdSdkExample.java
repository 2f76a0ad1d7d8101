package com.co.garridor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import adserver.StandInAdServer;

import com.co.garridor.sdk.c.ExitAdManager;
import com.co.garridor.sdk.g.AdInfoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The ad SDK as an app calls it, against the stand-in ad server on loopback:
 * mvn -q test -Dtest=AdSdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkExample {
	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		StandInAdServer server = new StandInAdServer(
				new String[] {"1", "http://127.0.0.1/banner1.png", "http://127.0.0.1/ad/1"},
				new String[] {"2", "http://127.0.0.1/banner2.png", "http://127.0.0.1/ad/2"});
		server.start();
		System.out.println("stand-in ad server: " + server.baseUrl());

		// The SDK's own preferences point it at the stand-in, not at its built-in addresses.
		context.getSharedPreferences("adsdk_pref", Context.MODE_PRIVATE).edit()
				.putString("key_gateway_url", server.gatewayUrl())
				.putString("key_ad_url", server.baseUrl())
				.putString("key_report_url", server.baseUrl()).commit();
		// ExitAdManager does nothing without a mounted SD card, as noSdCard_doesNothing checks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		ExitAdManager manager = ExitAdManager.getInstance();
		manager.requestExitAd(context);
		// The requests run on AsyncTask's threads and answer on the main looper.
		for (int i = 0; i < 500 && manager.getAdInfo() == null; i++) {
			// 500 rounds of 10 ms wait about 5 seconds at most.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}

		if (manager.getAdInfo() == null) {
			System.out.println("no exit-ad info");
		} else {
			for (AdInfoModel.Ad ad : manager.getAdInfo().getAds())
				System.out.println("exit ad " + ad.getId() + ": image " + ad.getImageUrl() + ", link " + ad.getLinkUrl());
		}

		manager.requestIntervalAd(context);
		for (int i = 0; i < 500 && server.reportCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		System.out.println("show reports received by the stand-in: " + server.reportCount());

		server.stop();
	}
}
