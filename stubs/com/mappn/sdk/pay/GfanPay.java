// Stand-in for the Gfan payment SDK: answers unpaid unless a test sets paid; confirmPay finds only an order a test left pending.
package com.mappn.sdk.pay;

import android.content.Context;

import com.mappn.sdk.pay.model.Order;
import com.mappn.sdk.uc.GfanUCenter;

public class GfanPay {
	public static boolean paid;
	public static Order pendingOrder;
	private static GfanPay instance;

	public static GfanPay getInstance(Context context) {
		if (instance == null) instance = new GfanPay();
		return instance;
	}

	public void init() {
	}

	public void charge(GfanChargeCallback callback) {
		if (paid) callback.onSuccess(GfanUCenter.account);
		else callback.onError(null);
	}

	public void pay(Order order, GfanPayCallback callback) {
		if (paid) callback.onSuccess(GfanUCenter.account, order);
		else callback.onError(GfanUCenter.account);
	}

	public void confirmPay(GfanConfirmOrderCallback callback) {
		if (pendingOrder != null) callback.onExist(pendingOrder);
		else callback.onNotExist();
	}
}
