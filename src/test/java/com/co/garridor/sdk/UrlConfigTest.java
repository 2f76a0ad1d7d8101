/*
 * Checks that the UrlConfig lookups read their addresses from the "adsdk_pref" preferences and
 * fall back to built-in addresses when those keys are absent. The gateway URL is returned as
 * stored. The interstitial-info and show-report URLs are a stored base plus a fixed path.
 */
package com.co.garridor.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import adserver.StandInAdServer;

import com.co.garridor.sdk.b.UrlConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlConfigTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void urls_comeFromTheSdkPreferences() throws Exception {
		StandInAdServer server = new StandInAdServer();
		server.start();
		// commit() writes synchronously, so the lookups below already see these values. The ad and
		// report keys both get the base URL, which lets one server answer every lookup.
		context.getSharedPreferences("adsdk_pref", Context.MODE_PRIVATE).edit()
				.putString("key_gateway_url", server.gatewayUrl())
				.putString("key_ad_url", server.baseUrl())
				.putString("key_report_url", server.baseUrl()).commit();

		assertEquals(server.gatewayUrl(), UrlConfig.getGatewayUrl(context));
		// The base URL is expected to end with a slash, since the path is appended without one.
		assertEquals(server.baseUrl() + "xml/interstitialInfo", UrlConfig.getInterstitialInfoUrl(context));
		assertEquals(server.baseUrl() + "xml/report/show", UrlConfig.getShowReportUrl(context));
		server.stop();
	}

	/**
	 * Robolectric gives each test a fresh application with empty preferences, so none of the keys
	 * set in the test above are present here.
	 */
	@Test
	public void emptyPreferences_fallBackToTheBuiltInUrls() {
		// Strings only: nothing connects to them.
		assertEquals("http://gateway.adsdk.example:10800/1.0/xml/gateway", UrlConfig.getGatewayUrl(context));
		assertEquals("http://203.0.113.10:9800/xml/interstitialInfo", UrlConfig.getInterstitialInfoUrl(context));
		assertEquals("http://203.0.113.10:9800/xml/report/show", UrlConfig.getShowReportUrl(context));
	}
}
