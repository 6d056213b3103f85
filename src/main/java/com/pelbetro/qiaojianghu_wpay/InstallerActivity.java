package com.pelbetro.qiaojianghu_wpay;

import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.pelbetro.qiaojianghu.R;

public class InstallerActivity extends com.pelbetro.qiaojianghu.InstallerActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.e("chinaMM","qiaojianghu_wepay_InstallerActivity");
		// Assigned before the layout is built so that static bridge calls target this activity.
		UnityPlayer.currentActivity = this; 
		setContentView( R.layout.installer_main);
		initInstallerView();	
	}
}
