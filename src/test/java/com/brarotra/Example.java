/*
 * Walks one session from start to end and prints what Unity heard. The activity is opened from a
 * deep link, the test store is bound, AppsFlyer is started and both bridges are set up. The
 * session then loads products, leaves a buy unpaid, answers a Google sign-in, makes Play Games
 * calls and sends a tracking event. Nothing is asserted; the output is there to be read.
 */
package com.brarotra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.fireflygames.tdf.UnityPlayerActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.games.Games;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The start: the game's activity opened from a deep link on a Robolectric device with the Play
 * Store stand-in, and Unity's C# calls to both bridges; prints every message Unity receives.
 * Run: mvn -B -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() throws Exception {
		UnityPlayerActivity activity = Device.start("tdf://open/level3");
		Device.store(); // the Play Store, selling a, b and com.fireflygames.tdf.wc2
		AppsFlyerLib.getInstance().init("dev-key", null, activity.getApplicationContext());

		GoogleBridge.initSDK("GoogleBridge", "OnMessage");
		GooglePlusBridge.initSDK("GooglePlusBridge", "OnMessage");
		GoogleBridge.initProductList("a,b,com.fireflygames.tdf.wc2");
		// The wait ends when the act 100 price message arrives or after five seconds; its result
		// is not checked.
		Device.await(() -> !Device.acts(100).isEmpty());

		GoogleBridge.pay("order-1", "a", 0);
		IntentForResult buy = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(buy.intent, Activity.RESULT_CANCELED, null); // left unpaid

		GooglePlusBridge.login();
		IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		// The account is built from JSON with the games scope, so the Play Games calls below have
		// a signed-in account that may use them.
		GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"u42\",\"displayName\":\"Ann\",\"expirationTime\":\"9999999999\","
				+ "\"obfuscatedIdentifier\":\"o-u42\",\"grantedScopes\":[\"" + Scopes.GAMES_LITE + "\"]}");
		shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
		GooglePlusBridge.checkGooglePlusGames();
		GooglePlusBridge.sendGoogleLeaderBoardScore("board", 120);
		GooglePlusBridge.unlockGoogleAchievement("first-win");
		GoogleBridge.sendTrackingWithEvent("level", "3");

		for (String[] message : UnityPlayer.messages)
			System.out.println(message[0] + "." + message[1] + ": " + message[2]);
		// Games keeps the recorded scores and unlocked achievements by account id, and both are
		// printed here.
		System.out.println("Play Games: scores " + Games.scores + ", achievements " + Games.unlocked);
		System.out.println("GetDeepLinkPath: " + GoogleBridge.GetDeepLinkPath());
		GoogleBridge.quit();
		GooglePlusBridge.quit();
	}
}
