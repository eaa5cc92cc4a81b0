/*
 * Relays Unity calls to the GoogleConnector singleton and reports outcomes back to Unity as JSON
 * strings carrying an "act" event number and an "err" status, where 1 marks success. initSDK has
 * to run first, because it stores the Unity object and method that every outgoing message is
 * addressed to. Most entry points post their work to the Unity activity's UI thread before
 * touching GoogleConnector. Sign-in, games-scope and games-screen results come back through
 * handleActivityResult, which routes them by request code.
 */
package com.brarotra;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.brarotra.googleplatform.GoogleConnector;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlusBridge
{
	/**
	 * Unity GameObject name and method handed to UnitySendMessage; both stay null until initSDK
	 * sets them.
	 */
	private static String U3DNotifyClass;
	private static String U3DNotifyMethod;

	// login callback
	private static GoogleConnector.GoogleLoginCallback googleLoginCallback = new GoogleConnector.GoogleLoginCallback() {

		// Only success comes through this path. A sign-in screen that ends without RESULT_OK is
		// reported as failure by handleActivityResult.
		@Override
		public void onLoginFinished(String _GPUserId) {
			notifyGoogleLoginResult(true, _GPUserId);
		}
	};

	// =========================================
	public static void initSDK(String _class, String _method) {
		// These names are stored before the act 1 message below is sent, because
		// unity3dSendMessage reads them.
		U3DNotifyClass = _class;
		U3DNotifyMethod = _method;

		// Act 1 always carries err 1; supportGP is true when the stored error code is SUCCESS or
		// SERVICE_VERSION_UPDATE_REQUIRED. A JSONException drops the message without notice.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("act", 1);
			jsonObject.put("err", 1);
			jsonObject.put("supportGP", GoogleConnector.instance.isGooglePlayAvailable());
			unity3dSendMessage(jsonObject.toString());
		} catch (JSONException ex) {
		}
	}

	public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(GoogleConnector.TAG, "handleActivityResult,requestCode:"
				+ requestCode + ",resultCode:" + resultCode);
		// Each case acts on a result code of its own (a sign-in that fails is reported too), and any
		// other request code is ignored.
		switch (requestCode) {
			// Games-scope grant: on RESULT_OK GoogleConnector sets its games flag and Unity gets
			// act 103, the same message checkGooglePlusGames sends when the scope is already held;
			// a refusal sends nothing.
			case GoogleConnector.RC_GOOGLE_GAMES:
				if (resultCode == Activity.RESULT_OK) {
                    GoogleConnector.instance.handleSignInResult(requestCode, resultCode, data);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("act", 103);
                        jsonObject.put("err", 1);
                        unity3dSendMessage(jsonObject.toString());
                    } catch (JSONException ex) {
                    }
                }
				break;

			// On RESULT_OK the whole connect flow runs again; any other result is dropped.
			case GoogleConnector.RC_GOOGLE_LOGIN:
				if (resultCode == Activity.RESULT_OK) {
					GoogleConnector.instance.connectGoogle();
				}
				break;
            // On RESULT_OK, handleSignInResult reports act 2 success only when the returned
            // account has a non-empty id; any other result code sends act 2 with err -200.
            case GoogleConnector.RC_GOOGLE_SIGN_IN:
				if (resultCode == Activity.RESULT_OK) {
					GoogleConnector.instance.handleSignInResult(requestCode, resultCode, data);
				} else {
					notifyGoogleLoginResult(false, null);
				}
				break;
			// Result code 10001 from either games screen signs out and sends act 3; any other
			// result code from these screens does nothing.
			case GoogleConnector.LEADER_BOARD_CODE:
			case GoogleConnector.ACHIEVEMENT_CODE: {
				if (resultCode == 10001) {
					GoogleConnector.instance.disconnectGoogle();
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("act", 3);
						jsonObject.put("err", 1);
						unity3dSendMessage(jsonObject.toString());
					} catch (JSONException ex) {
					}
				}
				break;
			}
		}
	}

    /**
     * The answer reaches Unity as act 103, either at once when the games scope is already held or
     * after the permission screen returns.
     */
    public static void checkGooglePlusGames()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
				GoogleConnector.instance.checkGooglePlusGames();
            }
        });
	}
    

	/**
	 * Does the same work as logout: signs out and drops the cached account while keeping the
	 * sign-in client.
	 */
	public static void quit() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GoogleConnector.instance.disconnectGoogle();
			}
		});
	}

	/**
	 * The callback is installed on every login before connecting, so a cached account is reported
	 * at once, while a fresh sign-in is reported when the sign-in screen returns.
	 */
	public static void login() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GoogleConnector.instance.setLoginCallback(googleLoginCallback);
				GoogleConnector.instance.connectGoogle();
			}
		});
	}
	
	public static void logout() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GoogleConnector.instance.disconnectGoogle();
			}
		});
    }
    
    public static void cleanDefaultAccount()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GoogleConnector.instance.cleanDefaultAccount();
            }
        });
    }

	public static void showGoogleLeaderBoard() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GoogleConnector.instance.showGoogleLeaderBoard();
			}
		});
	}

	public static void showGoogleAchievement() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GoogleConnector.instance.showGoogleAchievementUI();
			}
		});
	}
    
    /**
     * Unity gets no reply; the unlock is skipped unless an account is signed in and games access
     * has been granted.
     */
    public static void unlockGoogleAchievement(final String achieveId) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GoogleConnector.instance.unlockGoogleAchievement(achieveId);
			}
		});
    }

	/**
	 * Fire-and-forget like the unlock: no reply to Unity, and skipped without games access.
	 */
	public static void sendGoogleLeaderBoardScore(final String leaderBoardId, final int val) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GoogleConnector.instance.sendGoogleLeaderBoardScore(leaderBoardId,
						val);
			}
		});
	}

	/**
	 * Example: success with id "42" sends act 2, err 1, ext "42"; failure sends act 2 and err -200
	 * with no ext.
	 */
	public static void notifyGoogleLoginResult(boolean bSucceed, String _GPUserId) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("act", 2);
			jsonObject.put("err", (bSucceed ? 1 : -200));
			if (bSucceed) {
				jsonObject.put("ext", _GPUserId);
			}
			unity3dSendMessage(jsonObject.toString());
		} catch (JSONException ex) {
		}
	}

	public static void unity3dSendMessage(String params) {
		// The string goes through unchanged to the target recorded by initSDK.
		UnityPlayer.UnitySendMessage(U3DNotifyClass, U3DNotifyMethod, params);
	}
}
