// Stand-in for the Unity engine, which loads this plug-in on a device: a plain view that makes
// its activity the current one, and a UnitySendMessage that logs and keeps each message.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
	public static Activity currentActivity;
	/** Every message sent to Unity, as {object, method, text}. */
	public static final List<String[]> messages = new ArrayList<String[]>();

	public UnityPlayer(Activity activity) {
		super(activity);
		currentActivity = activity;
	}

	public static void UnitySendMessage(String gameObject, String method, String text) {
		Log.i("Unity", gameObject + "." + method + "(" + text + ")");
		messages.add(new String[] {gameObject, method, text});
	}
}
