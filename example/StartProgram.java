import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.pelbetro.qiaojianghu.InstallerActivity;
import com.pelbetro.qiaojianghu.R;
import com.pelbetro.qiaojianghu.U3dGfanActivity;
import com.pelbetro.qiaojianghu_mi.U3dMiSDK;

import gameserver.GameServer;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Starts the program on the Robolectric host and prints what the player would see. Asserts nothing. */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {
	/**
	 * Runs the whole flow once against a local server and prints each step. It sets up the device
	 * itself because it does not extend Host.
	 */
	@Test
	public void start() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		File dir = Files.createTempDirectory("gameserver").toFile();
		// 400 KiB of bytes from a fixed seed, so every run serves the same file.
		byte[] data = new byte[400 * 1024];
		new Random(7).nextBytes(data);
		Files.write(new File(dir, "game.apk").toPath(), data);
		// Version 1, with both URLs pointing at the server started on port 8080 below.
		Files.writeString(new File(dir, "update.json").toPath(), "{\"Version\":\"1\",\"ApkUrl\":\"http://127.0.0.1:8080/game.apk\",\"DiffUrl\":\"http://127.0.0.1:8080/game.diff\"}");
		GameServer server = new GameServer();
		server.start(dir, 8080);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every media source reports a length of 3600000 ms (one hour) and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		Activity screen = Robolectric.buildActivity(InstallerActivity.class).setup().get();
		TextView percent = screen.findViewById(R.id.installerPercent);
		String shown = "";
		AlertDialog dialog = null;
		// The wait is capped at 30 seconds.
		long end = System.currentTimeMillis() + 30000;
		// the started DownloadService is created by Host.StartedServices (robolectric.properties), ahead of the bind's callback as on Android
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// Prints the progress text only when it has changed since the last print.
			if (!percent.getText().toString().equals(shown)) System.out.println("screen: " + (shown = percent.getText().toString()));
			// The assignment runs only when the latest dialog differs, so each new dialog is
			// printed once.
			if (ShadowAlertDialog.getLatestAlertDialog() != dialog && (dialog = ShadowAlertDialog.getLatestAlertDialog()) != null)
				System.out.println("dialog: " + shadowOf(dialog).getMessage());
			// A finishing installer has handed on to the next activity.
			if (screen.isFinishing()) break;
			Thread.sleep(20);
		}
		// Launching one activity can start another (proxy, then game), so the loop drains them.
		// Screen ends as the last one launched.
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
			@SuppressWarnings("unchecked")
			Class<Activity> cls = (Class<Activity>) Class.forName(next.getComponent().getClassName());
			screen = Robolectric.buildActivity(cls, next).setup().get();
			System.out.println("activity: " + cls.getName());
		}
		// The size of this list is kept so that the lines printed later are only the newer ones.
		List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
		for (ShadowLog.LogItem item : unity) System.out.println("unity: " + item.msg);
		server.stop();

		if (screen instanceof U3dGfanActivity) {
			U3dGfanActivity game = (U3dGfanActivity) screen;
			System.out.println("getCurrNetworkType: " + game.getCurrNetworkType());
			// initGfanSDK is private, so it is reached by reflection.
			Method init = U3dGfanActivity.class.getDeclaredMethod("initGfanSDK");
			init.setAccessible(true);
			init.invoke(game);
			U3dMiSDK.miLogin();
			List<ShadowLog.LogItem> answers = ShadowLog.getLogsForTag("Unity");
			for (ShadowLog.LogItem item : answers.subList(unity.size(), answers.size())) System.out.println("unity: " + item.msg);
		}
	}
}
