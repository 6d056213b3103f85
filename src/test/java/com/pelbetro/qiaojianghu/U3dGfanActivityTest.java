package com.pelbetro.qiaojianghu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.mappn.sdk.pay.GfanPay;
import com.mappn.sdk.pay.model.Order;
import com.mappn.sdk.uc.GfanUCenter;
import com.mappn.sdk.uc.User;
import com.bx.pay.BXPay;
import com.talrador.installer.InstallerUtils;
import com.pelbetro.qiaojianghu_wpay.U3dWePaySDK;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The Unity game's part: it calls U3dGfanActivity and reads what comes back through UnitySendMessage. */
@RunWith(RobolectricTestRunner.class)
public class U3dGfanActivityTest extends Host {

	@After
	public void resetStandIns() {
		GfanPay.paid = false;
		GfanPay.pendingOrder = null;
		GfanUCenter.account = null;
		BXPay.paid = false;
	}

	private U3dGfanActivity game() {
		return launch(U3dGfanActivity.class, new Intent(app, U3dGfanActivity.class));
	}

	/**
	 * Calls the first declared method with this name regardless of access. Overloads are not told
	 * apart, and args must fit that method's parameters.
	 */
	private static Object call(U3dGfanActivity game, String name, Object... args) throws Exception {
		for (Method m : U3dGfanActivity.class.getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				return m.invoke(game, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	@Test
	public void deviceAndAppInfo() throws Exception {
		U3dGfanActivity game = game();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// The network type is reported as "type;subtype", and as an empty string without a
		// network.
		assertEquals(cm.getActiveNetworkInfo().getTypeName() + ";" + cm.getActiveNetworkInfo().getSubtypeName(), game.getCurrNetworkType());
		network(-1);
		assertEquals("", game.getCurrNetworkType());
		assertEquals(android.os.Build.MODEL, game.getMachineType());
		WifiManager wifi = (WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
		shadowOf(wifi.getConnectionInfo()).setMacAddress("aa:bb:cc:dd:ee:ff");
		// The address comes back as a Unity message, not as a return value.
		game.getMacAddress();
		assertEquals("GlobalScripts.ReturnAndroidMacAddress(aa:bb:cc:dd:ee:ff)", lastMessage());
		android.app.ActivityManager.MemoryInfo info = new android.app.ActivityManager.MemoryInfo();
		info.availMem = 300L << 20;
		shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
		assertEquals(Formatter.formatFileSize(app, 300L << 20), game.getAvailMemSize());
		String[] memTotal = new BufferedReader(new FileReader("/proc/meminfo")).readLine().split("\\s+");
		// The first line of /proc/meminfo gives the total in kB, so it is multiplied by 1024 to
		// get bytes. This reads the host's file.
		assertEquals(Formatter.formatFileSize(app, Long.parseLong(memTotal[1]) * 1024), game.getTotalMemSize());
		assertEquals("1.0", game.getAppVersion());
		game.getAppInfo();
		// The toast is posted to the main looper, so the looper is idled before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith("packageName = com.pelbetro.qiaojianghu,dataDir = "));
		assertTrue(toast, toast.endsWith(",fileName = 巧江湖,gfanAppKeyId = gfan_appkey_placeholder,channelIdgfan_cpid_placeholder"));
		// split mode loads the downloaded game data, otherwise the installed package
		assertTrue(game.isWeiduan());
		assertEquals(InstallerUtils.getGameDataLocalPath(app), game.getPackageCodePath());
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putBoolean("install_split", false);
		assertFalse(game.isWeiduan());
		assertEquals(app.getApplicationInfo().sourceDir, game.getPackageCodePath());
	}

	@Test
	public void urlsWebViewAndToast() throws Exception {
		U3dGfanActivity game = game();
		// OpenURL starts an ACTION_VIEW intent for the given address.
		assertTrue(game.OpenURL("http://127.0.0.1:8080/news.html"));
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1:8080/news.html", view.getDataString());

		game.showWebView("http://127.0.0.1:8080/notice.html");
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		WebView web = dialog.findViewById(R.id.webview_info_web);
		assertEquals("http://127.0.0.1:8080/notice.html", shadowOf(web).getLastLoadedUrl());
		long now = SystemClock.uptimeMillis();
		// A touch-down on the close control dismisses the dialog.
		dialog.findViewById(R.id.webview_info_close).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertFalse(dialog.isShowing());

		game.showToast("你好");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void flurryEventLogsItsPairs() {
		U3dGfanActivity game = game();
		ShadowLog.clear();
		// Empty parameters log nothing.
		game.flurryCustomEvent("battle", "");
		assertTrue(ShadowLog.getLogsForTag("Flurry").isEmpty());
		// Pairs are split on '&', and an entry without '=' such as "boss" is dropped.
		game.flurryCustomEvent("battle", "level=3&boss&hero=li");
		String logged = ShadowLog.getLogsForTag("Flurry").get(0).msg;
		assertTrue(logged, logged.contains("battle") && logged.contains("level=3") && logged.contains("hero=li") && !logged.contains("boss"));
	}

	@Test
	public void payOpensWePayWhichPaysAndCloses() {
		U3dGfanActivity game = game();
		// The argument is split on '#' into the payCode array. WePay pays with the second part and
		// then finishes.
		game.Pay("order7#code9");
		Intent pay = shadowOf(app).getNextStartedActivity();
		assertArrayEquals(new String[] { "order7", "code9" }, pay.getStringArrayExtra("payCode"));
		U3dWePaySDK wePay = launch(U3dWePaySDK.class, pay);
		assertTrue(ShadowLog.getLogsForTag("BXPay").get(0).msg.startsWith("pay code9"));
		assertTrue(wePay.isFinishing());
	}

	@Test
	public void gfanAccount() throws Exception {
		U3dGfanActivity game = game();
		// Every result arrives as a message to U3dGfanReceiverObj, read here with lastMessage.
		call(game, "initGfanSDK");
		assertEquals("U3dGfanReceiverObj.initSdkNotify(Result=true)", lastMessage());
		// With no account set, login fails.
		call(game, "startGfanLogin");
		assertEquals("U3dGfanReceiverObj.loginNotify(Result=false)", lastMessage());
		assertEquals(false, call(game, "isGfanLoined"));

		GfanUCenter.account = new User("侠客", 42);
		call(game, "startGfanLogin");
		assertTrue(lastMessage(), lastMessage().startsWith("U3dGfanReceiverObj.loginNotify(") && lastMessage().contains("UserName=侠客") && lastMessage().contains("UserId=42"));
		assertEquals(true, call(game, "isGfanLoined"));
		assertEquals("侠客", call(game, "getGfanUserName"));
		assertEquals(42L, call(game, "getGfanUserUniqId"));
		assertEquals(false, call(game, "isGfanGuestLoined"));

		call(game, "startGfanRegister");
		// Registering while logged in reports Gui=100 and no user name.
		assertTrue(lastMessage(), lastMessage().startsWith("U3dGfanReceiverObj.registerNotify(") && lastMessage().contains("Gui=100") && !lastMessage().contains("UserName"));
		call(game, "startModfiyUserInfo");
		assertTrue(lastMessage(), lastMessage().startsWith("U3dGfanReceiverObj.modifyUserInfoNotify(") && lastMessage().contains("Result=true"));

		call(game, "startGfanLogout");
		assertEquals("U3dGfanReceiverObj.logoutNotify(Result=true)", lastMessage());
		assertEquals(false, call(game, "isGfanLoined"));
		// After logout the user id reads -1.
		assertEquals(-1L, call(game, "getGfanUserUniqId"));
		call(game, "startGfanRegister");
		assertEquals("U3dGfanReceiverObj.registerNotify(Result=false)", lastMessage());
		call(game, "closeGfanSDK");
		assertEquals("U3dGfanReceiverObj.closeSdkNotify(Result=true)", lastMessage());
	}

	@Test
	public void gfanPayments() throws Exception {
		U3dGfanActivity game = game();
		call(game, "initGfanSDK");
		// Paying without a login fails.
		call(game, "startGfanPay", "o1", "元宝", "100元宝", 10);
		assertEquals("U3dGfanReceiverObj.paymentNotify(Result=false)", lastMessage());
		GfanUCenter.account = new User("侠客", 42);
		call(game, "startGfanPay", "o1", "元宝", "100元宝", 10);
		// Logged in but unpaid fails with Gui=103. Once paid, the notice echoes every order field.
		assertTrue(lastMessage(), lastMessage().contains("Result=false") && lastMessage().contains("Gui=103"));
		GfanPay.paid = true;
		call(game, "startGfanPay", "o2", "元宝", "100元宝", 10);
		String paid = lastMessage();
		for (String part : new String[] { "Result=true", "OrderId=o2", "PayName=元宝", "PayDescription=100元宝", "PayMoney=10" })
			assertTrue(paid, paid.contains(part));

		// With no pending order, the leaked-order check reports false.
		call(game, "startGfanGetLeakedOrders");
		assertEquals("U3dGfanReceiverObj.paymentNotify(Result=false)", lastMessage());
		GfanPay.pendingOrder = new Order("o3", "元宝", "100元宝", 10);
		call(game, "startGfanGetLeakedOrders");
		assertTrue(lastMessage(), lastMessage().contains("Result=true") && lastMessage().contains("OrderId=o3"));

		// The recharge result follows the paid flag.
		call(game, "startGfanRecharge");
		assertEquals("U3dGfanReceiverObj.rechargeNotify(Result=true)", lastMessage());
		GfanPay.paid = false;
		call(game, "startGfanRecharge");
		assertEquals("U3dGfanReceiverObj.rechargeNotify(Result=false)", lastMessage());
	}
}
