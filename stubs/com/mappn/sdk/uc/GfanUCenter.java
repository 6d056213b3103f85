// Stand-in for the Gfan sign-in service: "not signed in" unless a test sets an account.
package com.mappn.sdk.uc;

import android.content.Context;

public class GfanUCenter {
	public static User account;

	public static void login(Context context, GfanUCCallback callback) {
		answer(callback);
	}

	public static void regist(Context context, GfanUCCallback callback) {
		answer(callback);
	}

	public static void modfiy(Context context, GfanUCCallback callback) {
		answer(callback);
	}

	public static void logout(Context context) {
		account = null;
	}

	public static boolean isOneKey(Context context) {
		return false;
	}

	private static void answer(GfanUCCallback callback) {
		if (account != null) callback.onSuccess(account, 0);
		else callback.onError(0);
	}
}
