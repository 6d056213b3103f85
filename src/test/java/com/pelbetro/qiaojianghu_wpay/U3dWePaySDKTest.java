package com.pelbetro.qiaojianghu_wpay;

import static org.junit.Assert.*;

import android.content.Intent;

import com.bx.pay.BXPay;
import com.pelbetro.qiaojianghu.Host;
import com.pelbetro.qiaojianghu.U3dGfanActivity;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class U3dWePaySDKTest extends Host {

	@After
	public void resetStandIn() {
		BXPay.paid = false;
	}

	@Test
	public void wePayRecharge() {
		launch(U3dGfanActivity.class, new Intent(app, U3dGfanActivity.class));
		// Here the text before '#' becomes the private orderId and the part after it the pay code,
		// which also becomes OrderId.
		U3dWePaySDK.recharge("srv8#item3");
		// get(0) is this call; the second recharge logs after it.
		assertEquals("pay item3 private {orderId=srv8}", ShadowLog.getLogsForTag("BXPay").get(0).msg);
		assertEquals("U3dWPaySdkCallbackObj.OnSDKCallback({\"CallbackMethod\":\"OnRecharge\",\"ErrorCode\":-1,\"Data\":{\"OrderId\":\"item3\"}})", lastMessage());
		BXPay.paid = true;
		U3dWePaySDK.recharge("srv8#item3");
		assertEquals("U3dWPaySdkCallbackObj.OnSDKCallback({\"CallbackMethod\":\"OnRecharge\",\"ErrorCode\":0,\"Data\":{\"OrderId\":\"item3\"}})", lastMessage());
	}
}
