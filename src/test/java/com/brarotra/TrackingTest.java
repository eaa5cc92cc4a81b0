package com.brarotra;

import static com.brarotra.Device.acts;
import static com.brarotra.Device.await;
import static com.brarotra.Device.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.fireflygames.tdf.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
	private UnityPlayerActivity activity;

	@Before
	public void setUp() {
		activity = Device.start(null);
		// The game starts AppsFlyer with its dev key.
		AppsFlyerLib.getInstance().init("dev-key", null, activity.getApplicationContext());
	}

	@Test
	public void initSDKStartsTheAdIdLookup() throws Exception {
		GoogleBridge.initSDK("Game", "OnMessage");
		// initSDK reports act 1 at once, but the ad id lookup's log entry may appear later, so the
		// test waits for it.
		assertEquals("{\"act\":1,\"err\":1,\"supportGP\":true}", last().toString());
		assertTrue(await(() -> !ShadowLog.getLogsForTag("AppKitInitTask").isEmpty()));
	}

	@Test
	public void referSourceGoesToEachListener() throws Exception {
		// With no listener set, the refer source is only held; it reaches Unity as act 101 once
		// initSDK names a listener.
		GoogleBridge.changeUnityListener(null, null);
		GoogleBridge.setReferSource("ref1");
		assertTrue(UnityPlayer.messages.isEmpty());
		GoogleBridge.initSDK("Game", "OnMessage");
		assertEquals("{\"act\":101,\"err\":1,\"ext\":\"ref1\"}", acts(101).get(0).toString());
		GoogleBridge.appsflyerId = "af-1";
		GoogleBridge.changeUnityListener("Other", "OnRefer");
		// Index 2 comes after the two initSDK messages checked above and is the first message sent
		// to the new listener.
		assertEquals("Other", UnityPlayer.messages.get(2)[0]);
		assertEquals("OnRefer", UnityPlayer.messages.get(2)[1]);
		assertEquals("af-1", last().getString("appsflyerId"));
	}

	@Test
	public void trackingEventsReachAppsFlyer() throws Exception {
		// AppsFlyer keeps the last event's name and value in these preferences, so the test reads
		// them instead of watching network traffic.
		SharedPreferences recorded = activity.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
		GoogleBridge.sendTrackingWithEvent("level", "7");
		assertTrue(await(() -> "level".equals(recorded.getString("prev_event_name", null))));
		assertEquals("{\"level\":\"7\"}", recorded.getString("prev_event_value", null));
		// The extension string is read as key,value pairs, so "sku,a,n,2" becomes
		// {"sku":"a","n":"2"}. Both sides go through JSONObject so key order does not matter.
		GoogleBridge.sendTrackingWithEventExt("buy", "sku,a,n,2");
		assertTrue(await(() -> "buy".equals(recorded.getString("prev_event_name", null))));
		assertEquals(new JSONObject("{\"sku\":\"a\",\"n\":\"2\"}").toString(), new JSONObject(recorded.getString("prev_event_value", null)).toString());
		// Three items leave the pairs unmatched, so nothing is recorded. With no event to wait
		// for, the test sleeps and then checks that "buy" is still the last event.
		GoogleBridge.sendTrackingWithEventExt("odd", "sku,a,n");
		Thread.sleep(1000);
		assertEquals("buy", recorded.getString("prev_event_name", null));
	}

	@Test
	public void setCustomUserIdReachesAppsFlyer() {
		GoogleBridge.setCustomUserId("p1");
		assertEquals("p1", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));
	}

	@Test
	public void deepLinkPathFollowsTheIntent() {
		// The path is empty before any VIEW intent arrives.
		assertEquals("", GoogleBridge.GetDeepLinkPath());
		ActivityController<UnityPlayerActivity> opened = Robolectric.buildActivity(UnityPlayerActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("tdf://open/level3"))).setup();
		assertEquals("tdf://open/level3", GoogleBridge.GetDeepLinkPath());
		// A later intent replaces the path that setup recorded.
		opened.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tdf://shop")));
		assertEquals("tdf://shop", GoogleBridge.GetDeepLinkPath());
	}
}
