package com.brarotra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.brarotra.googleplatform.GoogleConnector;
import com.fireflygames.tdf.UnityPlayerActivity;
import com.google.android.gms.common.ConnectionResult;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers: the device around the game, as Robolectric plays it. */
public final class Device {
	static final Intent BIND_BILLING = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");

	/** Starts the game's activity as a device does, opened from deepLink (or not, with null). */
	public static UnityPlayerActivity start(String deepLink) {
		Application app = RuntimeEnvironment.getApplication();
		// The game's merged manifest carries this for Play services.
		ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
		info.metaData = new Bundle();
		info.metaData.putInt("com.google.android.gms.version", 12451000);
		UnityPlayer.messages.clear();
		GoogleBridge.setReferSource(null); // the bridges' state is one per process
		GoogleBridge.appsflyerId = null;
		Intent intent = new Intent(Intent.ACTION_VIEW, deepLink == null ? null : Uri.parse(deepLink));
		UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup().get();
		GoogleConnector.errorcode = ConnectionResult.SUCCESS; // a device with Play services
		return activity;
	}

	/** The store stand-in, bound as the Play Store's billing service, selling a, b and wc2. */
	public static InAppBillingService store() throws Exception {
		InAppBillingService store = new InAppBillingService();
		store.addProduct("a", "inapp", "$1");
		store.addProduct("b", "inapp", "$2");
		store.addProduct("com.fireflygames.tdf.wc2", "subs", "$3");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				BIND_BILLING, new ComponentName("com.android.vending", "InAppBillingService"), store);
		GooglePlatformReceiver.mPublicKey = store.publicKey();
		return store;
	}

	/** Runs the main thread until done holds, giving worker threads time; false after 5 s. */
	public static boolean await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** The messages Unity got with that act. */
	public static List<JSONObject> acts(int act) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		try {
			for (String[] message : UnityPlayer.messages) {
				JSONObject json = new JSONObject(message[2]);
				if (json.getInt("act") == act)
					found.add(json);
			}
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
		return found;
	}

	public static JSONObject last() throws Exception {
		return new JSONObject(UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[2]);
	}
}
