package com.brarotra.googleplatform;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

/** Reads the Google advertising id off the main thread. */
public class AppKitInitTask extends AsyncTask<Void, Void, Void> {
	/** The advertising id, or null until read or when it cannot be read. */
	public static String adID;

	public static void getAdID() {
		new AppKitInitTask().execute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			adID = AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity).getId();
		} catch (Exception e) {
			Log.e("AppKitInitTask", "getAdID failed", e);
		}
		return null;
	}
}
