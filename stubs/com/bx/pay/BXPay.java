// Stand-in for the WePay (BXPay) payment SDK: answers "error" unless a test sets paid, then "success".
package com.bx.pay;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class BXPay {
	public static boolean paid;
	private Map<String, String> devPrivate;

	public interface PayCallback {
		void pay(Map<String, String> resultInfo);
	}

	public BXPay(Context context) {
	}

	public void setDevPrivate(Map<String, String> devPrivate) {
		this.devPrivate = devPrivate;
	}

	public void pay(String payCode, PayCallback callback) {
		Log.i("BXPay", "pay " + payCode + " private " + devPrivate);
		Map<String, String> result = new HashMap<String, String>();
		result.put("result", paid ? "success" : "error");
		callback.pay(result);
	}
}
