// Stand-in for the Gfan payment SDK's pending-order callback.
package com.mappn.sdk.pay;

import com.mappn.sdk.pay.model.Order;

public interface GfanConfirmOrderCallback {
	void onExist(Order order);
	void onNotExist();
}
