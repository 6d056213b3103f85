/*
 * Extends the base installer activity so that, after the base onCreate runs, this activity becomes
 * UnityPlayer.currentActivity, which the static SDK bridge methods act on.
 */
package com.pelbetro.qiaojianghu_chinaMM;

import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class InstallerActivity extends com.pelbetro.qiaojianghu.InstallerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("chinaMM", "qiaojianghu_chinaMM_InstallerActivity");
		UnityPlayer.currentActivity = this;
	}
	
	
}
