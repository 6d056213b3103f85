// Stand-in for the Unity engine's activity: it finds the game data as the engine does, through getPackageCodePath(), and logs it.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class UnityPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Unlike Unity's activity, this builds no player view.
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
		Log.i("Unity", "loading game from " + getPackageCodePath());
	}
}
