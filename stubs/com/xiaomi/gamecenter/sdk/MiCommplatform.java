// Stand-in for the Xiaomi game center SDK: login fails unless a test sets an account; payment answers unpaid unless a test sets paid.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;

public class MiCommplatform {
	public static MiAccountInfo account;
	public static boolean paid;
	public static MiAppInfo appInfo;
	private static final MiCommplatform instance = new MiCommplatform();

	public static void Init(Context context, MiAppInfo info) {
		appInfo = info;
	}

	public static MiCommplatform getInstance() {
		return instance;
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		if (account != null) listener.finishLoginProcess(0, account);
		else listener.finishLoginProcess(-102, null);
	}

	public void miLogout(OnLoginProcessListener listener) {
		listener.finishLoginProcess(-104, null);
	}

	public void miUniPayOnline(Activity activity, MiBuyInfoOnline info, OnPayProcessListener listener) {
		listener.finishPayProcess(paid ? 0 : -18003);
	}
}
