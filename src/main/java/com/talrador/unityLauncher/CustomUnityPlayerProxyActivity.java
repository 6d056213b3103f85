package com.talrador.unityLauncher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelbetro.qiaojianghu.U3dGfanActivity;

/**
 * 启动Unity游戏界面，把收到的参数原样传过去，然后关闭自己。
 */
public class CustomUnityPlayerProxyActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, U3dGfanActivity.class);
		// Only the extras are carried over, not the action or data.
		intent.putExtras(getIntent());
		startActivity(intent);
		// The proxy closes at once; the tests check that it is finishing.
		finish();
	}
}
