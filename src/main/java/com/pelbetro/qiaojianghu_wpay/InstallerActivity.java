package com.pelbetro.qiaojianghu_wpay;

import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class InstallerActivity extends com.pelbetro.qiaojianghu.InstallerActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.e("chinaMM","qiaojianghu_wepay_InstallerActivity");
		// The base onCreate has built the layout; static bridge calls target this activity.
		UnityPlayer.currentActivity = this; 
	}
}
