package com.pelbetro.qiaojianghu_chinaMM;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import cn.cmgame.ol.billing.api.GameInterface;

import com.pelbetro.qiaojianghu.Host;
import com.pelbetro.qiaojianghu.U3dGfanActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class U3dChinaMMSDKTest extends Host {

	/**
	 * paid is static, so without this reset a value set by one test would carry into the next.
	 */
	@After
	public void resetStandIn() {
		GameInterface.paid = false;
	}

	@Test
	public void chinaMobileBridge() throws Exception {
		launch(U3dGfanActivity.class, new Intent(app, U3dGfanActivity.class));
		U3dChinaMMSDK.cmmInitSDK("player1");
		// The stub's initializeApp stores the account, so this shows the player id reached the
		// SDK.
		assertEquals("player1", GameInterface.userAccount);
		U3dChinaMMSDK.exitSDK();
		// The stub's exit always confirms, so closing always reports ErrorCode 0.
		assertEquals("U3dChinaMMSdkCallbackObj.OnSDKCallback({\"CallbackMethod\":\"OnCloseSDK\",\"ErrorCode\":0})", lastMessage());

		U3dChinaMMSDK.recharge("item5#server2");
		// Unpaid billing answers 2 and is reported as ErrorCode -1; OrderId is the text before
		// '#'.
		assertEquals("U3dChinaMMSdkCallbackObj.OnSDKCallback({\"CallbackMethod\":\"OnRecharge\",\"ErrorCode\":-1,\"Data\":{\"OrderId\":\"item5\"}})", lastMessage());
		// The toast shows only after the main looper runs its queued work.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("FAILED", ShadowToast.getTextOfLatestToast());
		GameInterface.paid = true;
		U3dChinaMMSDK.recharge("item5#server2");
		assertTrue(lastMessage(), lastMessage().contains("\"ErrorCode\":0,\"Data\":{\"OrderId\":\"item5\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());

		U3dChinaMMSDK.rechargeByMessage("CZ#5");
		assertEquals("106588992", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("CZ#5", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		U3dChinaMMSDK.loginRequest("DL#7");
		assertEquals("1065842801", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("DL#7", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

		// the user server answers from the stand-in server's folder, at the manifest's cmm_login_url
		File answer = new File(serverDir, "gamemobile/chinamobileuser");
		answer.getParentFile().mkdirs();
		// userId and key sit in separate objects; checkGamePoints below must still get key k42 and
		// userId 9001.
		Files.writeString(answer.toPath(), "[{\"userId\":\"9001\"},{\"key\":\"k42\"},{\"time\":\"1\"}]");
		U3dChinaMMSDK.getLoginResult("role3");
		U3dChinaMMSDK.checkGamePoint();
		List<ShadowLog.LogItem> points = ShadowLog.getLogsForTag("GameInterface");
		assertEquals("checkGamePoints key=k42 userId=9001", points.get(points.size() - 1).msg);
		U3dChinaMMSDK.viewMoreGames();
		assertTrue(U3dChinaMMSDK.isMusicEnabled());
	}
}
