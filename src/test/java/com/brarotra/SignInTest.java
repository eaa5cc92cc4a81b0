/*
 * Robolectric tests of GooglePlusBridge sign-in and Play Games calls: the Play services check on
 * init, login with and without an account, the upgrade dialog, the games scope check, leaderboard
 * and achievement screens, delivery of scores and achievements, logout and clearing the default
 * account. GoogleConnector keeps its state for the whole process, so setUp and login clear its
 * held account by reflection before each use. Each screen the game starts is answered by hand
 * through answer, which returns the screen's request code so a test can tell which screen it was.
 */
package com.brarotra;

import static com.brarotra.Device.acts;
import static com.brarotra.Device.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brarotra.googleplatform.GoogleConnector;
import com.fireflygames.tdf.UnityPlayerActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.games.Games;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	private UnityPlayerActivity activity;

	@Before
	public void setUp() throws Exception {
		activity = Device.start(null);
		forget("mGoogleSignInAccount");
		GooglePlusBridge.initSDK("Login", "OnMessage");
	}

	/** GoogleConnector is one per process: forget the account or client that an earlier sign-in left. */
	private static void forget(String field) throws Exception {
		Field held = GoogleConnector.class.getDeclaredField(field);
		held.setAccessible(true);
		// The field is nulled on the shared instance; a name that GoogleConnector lacks throws
		// NoSuchFieldException.
		held.set(GoogleConnector.instance, null);
	}

	/** The next screen the game started, answered with that result. */
	private int answer(int resultCode, Intent data) {
		// When no screen was started this gives null, and the next line then fails with a
		// NullPointerException.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(started.intent, resultCode, data);
		return started.requestCode;
	}

	/** Unity's login, answered on the sign-in screen by account u42, with the games scope or not. */
	private GoogleSignInAccount login(boolean games) throws Exception {
		// Forgetting the account first makes login start the sign-in screen again, whereas with an
		// account held login answers without any screen.
		forget("mGoogleSignInAccount");
		GooglePlusBridge.login();
		// GAMES_LITE grants the games scope, while EMAIL gives an account without it.
		GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"u42\",\"displayName\":\"Ann\",\"expirationTime\":\"9999999999\","
				+ "\"obfuscatedIdentifier\":\"o-u42\",\"grantedScopes\":[\"" + (games ? Scopes.GAMES_LITE : Scopes.EMAIL) + "\"]}");
		assertEquals(GoogleConnector.RC_GOOGLE_SIGN_IN, answer(Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account)));
		return account;
	}

	@Test
	public void initSDKTellsWhetherPlayIsUsable() throws Exception {
		// err 1 and supportGP true follow from the SUCCESS errorcode that Device.start sets.
		assertEquals("{\"act\":1,\"err\":1,\"supportGP\":true}", last().toString());
		// With SERVICE_MISSING, initSDK must report supportGP false.
		GoogleConnector.errorcode = ConnectionResult.SERVICE_MISSING;
		GooglePlusBridge.initSDK("Login", "OnMessage");
		assertFalse(last().getBoolean("supportGP"));
	}

	@Test
	public void loginAnswersWithTheAccount() throws Exception {
		login(false);
		assertEquals("{\"act\":2,\"err\":1,\"ext\":\"u42\"}", last().toString());
		assertEquals("Ann", GoogleConnector.instance.getDisplayName());
		// A second login while the account is held starts no screen but answers Unity again, which
		// gives two act 2 messages.
		GooglePlusBridge.login();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(2, acts(2).size());
	}

	@Test
	public void loginWithoutAccountSendsNothing() throws Exception {
		GooglePlusBridge.login();
		// An OK result with no account in its data adds no message after initSDK's and leaves no
		// display name.
		assertEquals(GoogleConnector.RC_GOOGLE_SIGN_IN, answer(Activity.RESULT_OK, new Intent()));
		assertEquals(1, UnityPlayer.messages.size());
		assertNull(GoogleConnector.instance.getDisplayName());
	}

	@Test
	public void outdatedPlayServicesShowUpgradeInsteadOfSignIn() {
		// With Play services needing an update, login shows the Upgrade dialog and starts no
		// sign-in screen.
		GoogleConnector.errorcode = ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
		GooglePlusBridge.login();
		assertEquals("Upgrade", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void checkGooglePlusGamesAsksForTheScope() throws Exception {
		login(false);
		GooglePlusBridge.checkGooglePlusGames();
		// Without the games scope the check sends nothing until the games screen is answered;
		// after a login with the scope it answers at once, giving the second act 103.
		assertEquals(0, acts(103).size());
		assertEquals(GoogleConnector.RC_GOOGLE_GAMES, answer(Activity.RESULT_OK, null));
		assertEquals(1, acts(103).size());
		login(true);
		GooglePlusBridge.checkGooglePlusGames();
		assertEquals(2, acts(103).size());
	}

	@Test
	public void playGamesScreensNeedAnAccount() throws Exception {
		// With no account held, the leaderboard starts the sign-in screen first.
		GooglePlusBridge.showGoogleLeaderBoard();
		assertEquals(GoogleConnector.RC_GOOGLE_SIGN_IN, answer(Activity.RESULT_CANCELED, null));
		login(true);
		GooglePlusBridge.checkGooglePlusGames();
		GooglePlusBridge.showGoogleLeaderBoard();
		GooglePlusBridge.showGoogleAchievement();
		// Runs the work posted to the main looper before the screens are answered.
		shadowOf(Looper.getMainLooper()).idle();
		// An OK answer from the achievement screen sends no act 3 message, while the leaderboard
		// screen's answer with 10001 sends act 3 with err 1.
		assertEquals(GoogleConnector.ACHIEVEMENT_CODE, answer(Activity.RESULT_OK, null));
		assertEquals(0, acts(3).size());
		assertEquals(GoogleConnector.LEADER_BOARD_CODE, answer(10001, null));
		assertEquals("{\"act\":3,\"err\":1}", last().toString());
	}

	/** No main-looper idling here: a new client's Play services error dialog needs their resources. */
	@Test
	public void playGamesScreenBeforeAnyLoginSignsIn() throws Exception {
		// With no client held, the first Play Games screen must create one and start sign-in; a
		// cancelled sign-in is reported as act 2 with err -200.
		forget("mGoogleSignInClient");
		GooglePlusBridge.showGoogleAchievement();
		assertEquals(GoogleConnector.RC_GOOGLE_SIGN_IN, answer(Activity.RESULT_CANCELED, null));
		assertEquals("{\"act\":2,\"err\":-200}", last().toString());
	}

	@Test
	public void scoresAndAchievementsReachPlayGamesWithTheScope() throws Exception {
		Games.scores.clear();
		login(false);
		GooglePlusBridge.checkGooglePlusGames();
		GooglePlusBridge.sendGoogleLeaderBoardScore("board", 5);
		// Without the games scope, no score is recorded for the account.
		assertNull(Games.scores.get("u42"));
		login(true);
		GooglePlusBridge.checkGooglePlusGames();
		GooglePlusBridge.sendGoogleLeaderBoardScore("board", 7);
		GooglePlusBridge.unlockGoogleAchievement("first-win");
		assertEquals(7L, (long) Games.scores.get("u42").get("board"));
		assertTrue(Games.unlocked.get("u42").contains("first-win"));
	}

	@Test
	public void logoutAndCleanDefaultAccount() throws Exception {
		GoogleSignInAccount account = login(false);
		// The account is also saved as the device's default, so logout is shown to clear that as
		// well.
		Storage.getInstance(activity).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN);
		GooglePlusBridge.logout();
		assertNull(GoogleSignIn.getLastSignedInAccount(activity));
		assertNull(GoogleConnector.instance.getDisplayName());
		GooglePlusBridge.login();
		assertEquals(GoogleConnector.RC_GOOGLE_SIGN_IN, answer(Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account)));
		assertNotNull(GoogleConnector.instance.getDisplayName());
		// cleanDefaultAccount also drops the held account, so the next Play Games screen starts
		// sign-in again.
		GooglePlusBridge.cleanDefaultAccount();
		assertNull(GoogleConnector.instance.getDisplayName());
		GooglePlusBridge.showGoogleLeaderBoard();
		assertEquals(GoogleConnector.RC_GOOGLE_SIGN_IN, shadowOf(activity).getNextStartedActivityForResult().requestCode);
	}
}
