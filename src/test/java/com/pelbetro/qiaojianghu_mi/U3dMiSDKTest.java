package com.pelbetro.qiaojianghu_mi;

import static org.junit.Assert.*;

import android.content.Intent;

import com.pelbetro.qiaojianghu.Host;
import com.pelbetro.qiaojianghu.U3dGfanActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class U3dMiSDKTest extends Host {

	/**
	 * These fields are static; resetting them makes the next test start signed out and unpaid.
	 */
	@After
	public void resetStandIn() {
		MiCommplatform.account = null;
		MiCommplatform.paid = false;
	}

	@Test
	public void xiaomiBridge() {
		launch(U3dGfanActivity.class, new Intent(app, U3dGfanActivity.class));
		String callback = "U3dMiSdkCallbackObj.OnSDKCallback(";
		U3dMiSDK.miInitSDK(1001, "key", 0);
		assertNotNull(MiCommplatform.appInfo);
		assertEquals(callback + "{\"CallbackMethod\":\"OnInitSDK\",\"ErrorCode\":0})", lastMessage());
		U3dMiSDK.miCloseSDK();
		assertEquals(callback + "{\"CallbackMethod\":\"OnCloseSDK\",\"ErrorCode\":0})", lastMessage());

		U3dMiSDK.miLogin();
		assertEquals(callback + "{\"CallbackMethod\":\"OnLogin\",\"ErrorCode\":-102})", lastMessage());
		// The long uid 77 comes back as the string "77", and the nickname passes through
		// unescaped.
		MiCommplatform.account = new MiAccountInfo(77, "s1", "小米侠");
		U3dMiSDK.miLogin();
		assertEquals(callback + "{\"CallbackMethod\":\"OnLogin\",\"ErrorCode\":0,\"Data\":{\"UserId\":\"77\",\"SessionId\":\"s1\",\"NickName\":\"小米侠\"}})", lastMessage());
		// The stub's logout always answers -104, which the bridge passes on as ErrorCode.
		U3dMiSDK.miLogout();
		assertEquals(callback + "{\"CallbackMethod\":\"OnLogout\",\"ErrorCode\":-104})", lastMessage());

		U3dMiSDK.miUniPayOnline("o9", 30);
		// CustomInfo repeats the order id; the unpaid answer -18003 is passed on unchanged.
		assertEquals(callback + "{\"CallbackMethod\":\"OnPayProduct\",\"ErrorCode\":-18003,\"Data\":{\"OrderId\":\"o9\",\"PayMoney\":30,\"CustomInfo\":\"o9\"}})", lastMessage());
		MiCommplatform.paid = true;
		U3dMiSDK.miUniPayOnline("o9", 30);
		assertTrue(lastMessage(), lastMessage().contains("\"ErrorCode\":0,"));
	}
}
