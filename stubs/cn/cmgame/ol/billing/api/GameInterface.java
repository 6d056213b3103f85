// Stand-in for the China Mobile game billing SDK: billing answers unpaid (2) unless a test sets paid (1).
package cn.cmgame.ol.billing.api;

import android.app.Activity;
import android.util.Log;

public class GameInterface {
	public static boolean paid;
	public static String userAccount;

	public interface GameExitCallback {
		void onConfirmExit();
		void onCancelExit();
	}

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	public static void initializeApp(Activity activity, String account) {
		userAccount = account;
	}

	public static void exit(Activity activity, GameExitCallback callback) {
		callback.onConfirmExit();
	}

	public static void checkGamePoints(Activity activity, String key, String userId) {
		Log.i("GameInterface", "checkGamePoints key=" + key + " userId=" + userId);
	}

	public static void viewMoreGames(Activity activity) {
		Log.i("GameInterface", "viewMoreGames");
	}

	public static boolean isMusicEnabled() {
		return true;
	}

	public static void doBilling(Activity activity, boolean useSms, String serverId, String key, String userId,
			String itemId, IPayCallback callback) {
		callback.onResult(paid ? 1 : 2, itemId, null);
	}
}
