/*
 * Wraps Google Sign-In and the Play Games leaderboard and achievement clients behind one
 * process-wide singleton that GooglePlusBridge drives. State persists across calls: the sign-in
 * client is built on the first connect, the account is cached after a successful sign-in result,
 * and gamesOk records whether the games scope is held. Sign-in and the games-scope request both
 * leave through startActivityForResult and return through the bridge's handleActivityResult into
 * handleSignInResult. Games calls need canInvokeAPI to pass and gamesOk to be set, so
 * checkGooglePlusGames must succeed after login before scores, unlocks or the games screens work.
 */
package com.brarotra.googleplatform;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.brarotra.GooglePlusBridge;
import com.brarotra.payments.checkout3v.IabHelper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleConnector {
    /**
     * Request codes for the activity results routed by the bridge; they must differ from each
     * other and from the games-screen codes, since the bridge's switch uses all of them as case
     * labels.
     */
    public final static int RC_GOOGLE_LOGIN = 2223;
    public final static int RC_GOOGLE_SIGN_IN = 2224;
    public final static int RC_GOOGLE_GAMES = 1122;
    public final static String TAG = "GoogleConnector";
    /**
     * Created eagerly with a private constructor, so every caller shares this one instance and its
     * sign-in state.
     */
    public static final GoogleConnector instance = new GoogleConnector();

    private GoogleConnector() {
    }

    /**
     * Set by the bridge on each login; may be null, so each use checks it first.
     */
    private GoogleLoginCallback loginCallback;

    /**
     * The billing helper for GoogleBridge, on the current Unity activity, checking purchases
     * against the game's base64 Play billing key.
     */
    public IabHelper getIabHelper(String base64PublicKey) {
        // A new helper is built on every call; nothing is kept here.
        return new IabHelper(UnityPlayer.currentActivity, base64PublicKey);
    }

    public interface GoogleLoginCallback {
        void onLoginFinished(String _GPUserId);
    }

    public void setLoginCallback(GoogleLoginCallback _loginCallback) {
        loginCallback = _loginCallback;
    }

    /**
     * Null until a sign-in result parses successfully; disconnectGoogle and cleanDefaultAccount
     * clear it again.
     */
    private GoogleSignInAccount mGoogleSignInAccount;
    /**
     * Assigned only in connectGoogle on its first run and never reset, so later connects reuse it.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Cleared at the start of each checkGooglePlusGames and set when the games scope is found held
     * or granted through RC_GOOGLE_GAMES.
     */
    private Boolean gamesOk = false;

    /**
     * Does nothing when Play services are not usable. The first call builds the client with
     * default sign-in plus email and always opens the sign-in screen; later calls report a cached
     * account with a non-empty id straight to the callback without any screen, and otherwise open
     * sign-in again.
     */
    public void connectGoogle() {
        if (isGooglePlayAvailableInternal()) {

            // Initialize sign in client

            if (mGoogleSignInClient == null) {
                Log.e(TAG, "connectGoogle");
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                        GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
                        .build();
                mGoogleSignInClient = GoogleSignIn.getClient(
                        UnityPlayer.currentActivity, gso);
                signIn();
            } else {
                Log.e(TAG, "mGoogleSignInClient is not null");

                if (mGoogleSignInAccount != null){
                    String id = mGoogleSignInAccount.getId();
                    if (id != null && id.length() > 0) {
                        if (loginCallback != null) {
                        loginCallback.onLoginFinished(id);
                        }
                    } else {
                        signIn();
                    }
                } else {
                    signIn();
                }
            }
        }
    }

    // the sign-in result comes back with RC_GOOGLE_SIGN_IN and is handled by handleSignInResult
    private void signIn() {
        Log.e(TAG, "start signIn");
        // Needs mGoogleSignInClient to be set; both callers reach here only after it has been
        // built.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        UnityPlayer.currentActivity.startActivityForResult(signInIntent,
                RC_GOOGLE_SIGN_IN);
    }

    public void handleSignInResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "handleSignInResult,requestCode:" + requestCode + ",responseCode:"
				+ resultCode);
        // The games-scope grant only raises the flag; the returned intent is not read on this
        // path.
        if (requestCode == RC_GOOGLE_GAMES){
            gamesOk = true;
        } else {
            Task<GoogleSignInAccount> task = GoogleSignIn
                    .getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed; the catch then leaves the
                // cached account as it was and reports nothing. A parsed account with an empty id
                // is cached but not reported.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                mGoogleSignInAccount = account;
                String id = account.getId();
                if (id != null && id.length() > 0 && loginCallback != null) {
                    loginCallback.onLoginFinished(id);
                }
            } catch (ApiException e) {
                
            }
        }
        
    }

    /**
     * Starts at ConnectionResult.SUCCESS, so Play services count as usable until something
     * assigns another code.
     */
    public static int errorcode = ConnectionResult.SUCCESS;

    /**
     * SUCCESS gives true. SERVICE_VERSION_UPDATE_REQUIRED gives false after posting an upgrade
     * dialog on the UI thread whose OK button opens a view intent. Any other code, or an
     * exception, also gives false.
     */
    private boolean isGooglePlayAvailableInternal() {
        try {
            if (errorcode == ConnectionResult.SUCCESS) {

                return true;
            } else if (errorcode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                if (UnityPlayer.currentActivity != null) {
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(UnityPlayer.currentActivity);
                            alertDialog.setTitle("Upgrade").setIcon(android.R.drawable.ic_dialog_info)
                                    .setMessage("Need Upgrade Google Play Service from https://play.google.com/store/apps/details?id=com.google.android.gms")
                                    .setCancelable(true)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms"));
                                            UnityPlayer.currentActivity.startActivity(intent);
                                        }
                                    }).setNegativeButton(android.R.string.no, null).create().show();
                        }
                    });
                }
            }
        } catch (Exception ex) {
            Log.e("G+", ex.getMessage());
        }
        return false;
    }

    /**
     * Counts SERVICE_VERSION_UPDATE_REQUIRED as available, unlike the internal check, so supportGP
     * can be true while connectGoogle only shows the upgrade dialog.
     */
    public boolean isGooglePlayAvailable() {
        return errorcode == ConnectionResult.SUCCESS
                || errorcode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
    }

    public void checkGooglePlusGames(){
        // Reset first, so games calls stay blocked until this check or the permission result sets
        // it again.
        gamesOk = false;
        if (!GoogleSignIn.hasPermissions(mGoogleSignInAccount, new Scope(Scopes.GAMES_LITE))){
            // Asks the user for the games scope; the outcome returns with RC_GOOGLE_GAMES through
            // the bridge.
            GoogleSignIn.requestPermissions(
               UnityPlayer.currentActivity,
               RC_GOOGLE_GAMES,
                GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity),
                new Scope(Scopes.GAMES_LITE));
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                gamesOk = true;
                jsonObject.put("act", 103);
                jsonObject.put("err", 1);
                GooglePlusBridge.unity3dSendMessage(jsonObject.toString());
            } catch (JSONException ex) {
            }
        }
    }

    // =======================LeaderBoard
    public final static int LEADER_BOARD_CODE = 12345;
    /**
     * Request codes for the games screens; the bridge inspects their results and may sign out.
     */
    public final static int ACHIEVEMENT_CODE = 12346;

	public void showGoogleLeaderBoard() {
        // Signed in with games access: fetches the screen intent and starts it once the task
        // succeeds. Signed in without games access: nothing. Not signed in: runs the connect flow
        // instead.
        if (canInvokeAPI()) {
            if (gamesOk){
            Games.getLeaderboardsClient(UnityPlayer.currentActivity, mGoogleSignInAccount).getAllLeaderboardsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            UnityPlayer.currentActivity.startActivityForResult(intent, LEADER_BOARD_CODE);
                        }
                    });
                }
        } else {
            connectGoogle();
        }
    }

    /**
     * The score goes out with no completion handling and no report to Unity.
     */
    public void sendGoogleLeaderBoardScore(String leaderBoardId, int val) {
        if (canInvokeAPI()) {
            if (gamesOk){
                Games.getLeaderboardsClient(UnityPlayer.currentActivity, mGoogleSignInAccount).submitScore(leaderBoardId, val);
            }
        }
    }

    // =======================Achievement
    public void showGoogleAchievementUI(){

        // Same three cases as the leaderboard screen, using the achievements client.
        if (canInvokeAPI()) {
            if (gamesOk){
            Games.getAchievementsClient(UnityPlayer.currentActivity, mGoogleSignInAccount).getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            UnityPlayer.currentActivity.startActivityForResult(intent, ACHIEVEMENT_CODE);
                        }
                    });
            }
        } else {
            connectGoogle();
        }
    }

    /**
     * Skipped without a signed-in account and games access; completion is not observed.
     */
    public void unlockGoogleAchievement(String achieveId) {
        if (canInvokeAPI()) {
            if (gamesOk) {
                Games.getAchievementsClient(UnityPlayer.currentActivity, mGoogleSignInAccount).unlock(achieveId);
            }
        }
    }

    public String getDisplayName() {
        // Null whenever canInvokeAPI fails, including before login and after sign-out.
        if (canInvokeAPI()) {
            return mGoogleSignInAccount.getDisplayName();
        }
        return null;
    }

    /**
     * Requests sign-out and forgets the cached account, so the next connectGoogle signs in again.
     */
    public void disconnectGoogle() {
        // The client is kept, and gamesOk is not cleared; games calls still stop because
        // canInvokeAPI needs the account.
        if (mGoogleSignInClient != null) {
            signOut();
            mGoogleSignInAccount = null;
        }
    }

    public void cleanDefaultAccount() {
        // Revokes only when signed in; the account is cleared at once, without waiting for the
        // revoke task.
        if (canInvokeAPI()) {
        revokeAccess();
        mGoogleSignInAccount = null;
        }
    }
    
    private void revokeAccess() {
        // Completion is not observed; callers clear the cached account themselves right after
        // starting the task.
        mGoogleSignInClient.revokeAccess()
        .addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                }
            });
    }

        private void signOut() {
            // Same pattern as revokeAccess: the sign-out task runs on, and disconnectGoogle clears
            // the account without waiting.
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                }
            });
    }

    // return true only if Google Play services are usable and both the account and the sign-in client exist
    private boolean canInvokeAPI() {
        // Because the first check is isGooglePlayAvailableInternal, a failing call can also post
        // the upgrade dialog as a side effect.
        return isGooglePlayAvailableInternal() && mGoogleSignInAccount != null && mGoogleSignInClient != null;
    }
}
