// Stand-in for the Unity engine's UnityPlayer: holds the current activity and logs the messages sent to the game.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		// Only logs; Unity itself calls the method on the named game object.
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
