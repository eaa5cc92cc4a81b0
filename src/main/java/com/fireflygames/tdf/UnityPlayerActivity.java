package com.fireflygames.tdf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brarotra.GoogleBridge;
import com.brarotra.GooglePlusBridge;
import com.brarotra.googleplatform.GoogleConnector;
import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.player.UnityPlayer;

/**
 * The game's activity: hosts the Unity player, checks Play services, keeps the deep link that
 * opened it and hands every activity result to both bridges.
 */
public class UnityPlayerActivity extends Activity {
	/** The deep link that opened the activity, or null. */
	public static String deepPath;
	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		GoogleConnector.errorcode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
		deepPath = getIntent().getDataString();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		deepPath = intent.getDataString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GoogleBridge.handleActivityResult(requestCode, resultCode, data);
		GooglePlusBridge.handleActivityResult(requestCode, resultCode, data);
	}
}
