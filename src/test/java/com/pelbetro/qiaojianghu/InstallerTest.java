package com.pelbetro.qiaojianghu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrador.installer.InstallerBaseActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InstallerTest extends Host {

	@Test
	public void wholeDownloadEndsInTheGame() throws Exception {
		// A whole download must leave the progress bar at 100.
		InstallerActivity installer = launchInstaller();
		entersTheGame(installer);
		ProgressBar bar = installer.findViewById(R.id.installerProgressBar);
		assertEquals(100, bar.getProgress());
		TextView percent = installer.findViewById(R.id.installerPercent);
		assertTrue(percent.getText().toString().startsWith("(已完成 100%"));
		assertArrayEquals(gameData, Files.readAllBytes(gameFile().toPath()));
		assertEquals(5, installer.getPreviousAppVersion());
		assertEquals(gameFile().getPath(), gameLoadedFrom());
	}

	@Test
	public void upToDateDataGoesStraightIntoTheGame() throws Exception {
		// The recorded version equals the served version 5 and the file is present, so no service
		// may start.
		app.getSharedPreferences(InstallerBaseActivity.PREFS_APP_SETTINGS, 0).edit().putInt(InstallerBaseActivity.PREFS_APP_VERSION, 5).commit();
		gameFile().getParentFile().mkdirs();
		Files.write(gameFile().toPath(), gameData);
		entersTheGame(launchInstaller());
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(gameFile().getPath(), gameLoadedFrom());
	}

	@Test
	public void missingStorageShowsTheErrorAndCloses() throws Exception {
		// Without external storage the installer shows the error and never starts the download
		// service.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		InstallerActivity installer = launchInstaller();
		awaitDialog(R.string.installer_externalStorage_error).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(installer::isFinishing);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void failedUpdateCheckShowsTheDownloadFailedDialog() throws Exception {
		// With no update.json the check fails. The progress dialog asking for update info is the
		// first dialog shown, and it must close when the error appears.
		Files.delete(new File(serverDir, "update.json").toPath());
		InstallerActivity installer = launchInstaller();
		ProgressDialog asking = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals(app.getString(R.string.installer_get_update_info), shadowOf(asking).getMessage().toString());
		awaitDialog(R.string.installer_download_failed).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertFalse(asking.isShowing());
		until(installer::isFinishing);
		assertNull(shadowOf(app).getNextStartedService());

		// An answer that is not JSON fails the same way.
		Files.writeString(new File(serverDir, "update.json").toPath(), "<html></html>");
		InstallerActivity answeredBadly = launchInstaller();
		awaitDialog(R.string.installer_download_failed).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(answeredBadly::isFinishing);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void mobileNetworkAsksBeforeDownloading() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		InstallerActivity refused = launchInstaller();
		// Refusing on a mobile network closes the installer without a download. Accepting
		// downloads and records installing version 5.
		awaitDialog(R.string.installer_game_network_type).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		until(refused::isFinishing);
		assertNull(shadowOf(app).getNextStartedService());

		InstallerActivity accepted = launchInstaller();
		awaitDialog(R.string.installer_game_network_type).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(accepted::isFinishing);
		assertEquals(5, app.getSharedPreferences(InstallerBaseActivity.PREFS_APP_SETTINGS, 0).getInt(InstallerBaseActivity.PREFS_INSTALLING_VERSION, 0));
		assertArrayEquals(gameData, Files.readAllBytes(gameFile().toPath()));
	}

	@Test
	public void withoutSplitTheGameStartsAtOnce() throws Exception {
		// When install_split is false, the installer is already finishing right after setup.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putBoolean("install_split", false);
		InstallerActivity installer = launchInstaller();
		assertTrue(installer.isFinishing());
		entersTheGame(installer);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void crashHandlerLogsAndHandsOn() throws Exception {
		// The default handler is JVM-wide, so it is saved and restored. The handler set below
		// becomes the one CrashHandler hands on to.
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] handedOn = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
		try {
			CrashHandler.getInstance().init(app);
			Thread crashing = new Thread(() -> { throw new IllegalStateException("boom"); });
			crashing.start();
			// The uncaught handler runs on the crashing thread before it ends, so join makes its
			// effects visible.
			crashing.join();
			assertEquals("boom", handedOn[0].getMessage());
			ShadowLog.LogItem logged = ShadowLog.getLogsForTag("CrashHandler").get(0);
			assertSame(handedOn[0], logged.throwable);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}
}
