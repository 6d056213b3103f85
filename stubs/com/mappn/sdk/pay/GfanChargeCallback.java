// Stand-in for the Gfan payment SDK's recharge callback.
package com.mappn.sdk.pay;

import com.mappn.sdk.uc.User;

public interface GfanChargeCallback {
	void onSuccess(User user);
	void onError(User user);
}
