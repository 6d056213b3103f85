package com.pelbetro.qiaojianghu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrador.downloader.DownloadService;
import com.talrador.downloader.Downloader;
import com.talrador.installer.InstallerBaseActivity;
import com.talrador.installer.InstallerUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends Host {

	/**
	 * This is the file the server sends. Deleting it makes every download request fail.
	 */
	private File served() {
		return new File(serverDir, "game.apk");
	}

	/** Starts the installer while the server lacks the game file, so the download keeps failing until it is served. */
	private InstallerActivity launchStalled() throws Exception {
		Files.delete(served().toPath());
		InstallerActivity installer = launchInstaller();
		// Both the service and a first failure must exist before a test touches the download.
		until(() -> DownloadService.Instance != null && logged("Downloader", "Download FAILED!"));
		return installer;
	}

	/**
	 * previous is the last installed version and installing is the version being downloaded; the
	 * server offers 5. Callers commit.
	 */
	private SharedPreferences.Editor versions(int previous, int installing) {
		return app.getSharedPreferences(InstallerBaseActivity.PREFS_APP_SETTINGS, 0).edit()
				.putInt(InstallerBaseActivity.PREFS_APP_VERSION, previous).putInt(InstallerBaseActivity.PREFS_INSTALLING_VERSION, installing);
	}

	/**
	 * The back key asks first, and the positive button confirms. The service must end and the
	 * installer must finish.
	 */
	private void quit(InstallerActivity installer) throws Exception {
		installer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		awaitDialog(R.string.installer_quit_ask).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> DownloadService.Instance == null);
		assertTrue(installer.isFinishing());
	}

	@Test
	public void partialFileResumesAndCompleteUnrecordedFileEndsOn416() throws Exception {
		// A download of version 5 was under way. The first 3 MiB of the 8 MiB file are already on
		// disk and are resumed from.
		versions(0, 5).commit();
		gameFile().getParentFile().mkdirs();
		Files.write(gameFile().toPath(), Arrays.copyOf(gameData, 3 << 20));
		entersTheGame(launchInstaller());
		assertArrayEquals(gameData, Files.readAllBytes(gameFile().toPath()));

		// The file is now whole but version 5 is still unrecorded. A range starting at the end
		// draws a 416, which must count as complete.
		versions(0, 5).commit();
		entersTheGame(launchInstaller());
		assertArrayEquals(gameData, Files.readAllBytes(gameFile().toPath()));

		// a server without ranges sends the whole file again, one without lengths sends it chunked
		server.ranges = false;
		versions(0, 5).commit();
		// Without ranges the body restarts at byte 0, so the 3 MiB prefix must be overwritten, not
		// appended to.
		Files.write(gameFile().toPath(), Arrays.copyOf(gameData, 3 << 20));
		entersTheGame(launchInstaller());
		assertArrayEquals(gameData, Files.readAllBytes(gameFile().toPath()));
		server.lengths = false;
		versions(0, 5).commit();
		Files.delete(gameFile().toPath());
		entersTheGame(launchInstaller());
		assertArrayEquals(gameData, Files.readAllBytes(gameFile().toPath()));
	}

	@Test
	public void diffUpdateComposesTheNewFileAndABrokenDiffShowsTheError() throws Exception {
		byte[] old = Arrays.copyOf(gameData, 1 << 20);
		byte[] added = "new data".getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream diff = new ByteArrayOutputStream();
		// "c offset length" copies from the old file and "a offset length" takes from the data
		// after the NUL. Here that is 1000 + 8 + 2000 = 3008 bytes.
		diff.write("c 0 1000\na 0 8\nc 5000 2000\n".getBytes(StandardCharsets.UTF_8));
		diff.write(0);
		diff.write(added);
		Files.write(new File(serverDir, "game.diff").toPath(), diff.toByteArray());
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		expected.write(old, 0, 1000);
		expected.write(added);
		expected.write(old, 5000, 2000);
		// Previous version 4 against the served 5, with no install under way, is expected to take
		// the diff path.
		versions(4, 0).commit();
		gameFile().getParentFile().mkdirs();
		Files.write(gameFile().toPath(), old);
		entersTheGame(launchInstaller());
		assertArrayEquals(expected.toByteArray(), Files.readAllBytes(gameFile().toPath()));
		File back = new File(InstallerUtils.getGameDataBackLocalPath(app)), diffFile = new File(InstallerUtils.getGameDataDiffLocalPath(app));
		// After success, neither the backup nor the downloaded diff is left behind.
		assertFalse(back.exists() || diffFile.exists());

		// Copying 99999999 bytes from a 1 MiB old file cannot succeed, so this must end in the
		// diff error dialog.
		Files.write(new File(serverDir, "game.diff").toPath(), "c 0 99999999\n\0".getBytes(StandardCharsets.UTF_8));
		versions(4, 0).commit();
		InstallerActivity installer = launchInstaller();
		awaitDialog(R.string.installer_diff_error).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(installer::isFinishing);
		// After the error the game is not entered, and the temporary files are still removed.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(back.exists() || diffFile.exists());
	}

	@Test
	public void pauseAndResumeChangeStatusImageAndPrompt() throws Exception {
		InstallerActivity installer = launchStalled();
		ImageView play = installer.findViewById(R.id.playbtn);
		TextView prompt = installer.findViewById(R.id.playbtn_text);
		// With no network, a click shows the network error instead of resuming.
		network(-1);
		play.performClick();
		assertEquals(app.getString(R.string.installer_network_error), prompt.getText().toString());
		network(ConnectivityManager.TYPE_WIFI);
		play.performClick();
		assertEquals(app.getString(R.string.installer_downloading), prompt.getText().toString());

		// The third click pauses the download.
		play.performClick();
		assertEquals(Downloader.DOWNLOAD_STATUS_PAUSED, DownloadService.Instance.asyncDownload.getDownloadStatus());
		assertEquals(R.drawable.resume, shadowOf(play.getDrawable()).getCreatedFromResId());
		assertEquals(app.getString(R.string.installer_stop_download), prompt.getText().toString());
		// The file is served only while paused. The pause log and the short local file show
		// nothing was fetched.
		Files.write(served().toPath(), gameData);
		until(() -> logged("Downloader", "Download operation PAUSED!"));
		assertFalse(gameFile().length() == gameData.length);

		// Resuming must then fetch the whole file and enter the game.
		play.performClick();
		assertEquals(Downloader.DOWNLOAD_STATUS_IN_PROGRESS, DownloadService.Instance.asyncDownload.getDownloadStatus());
		assertEquals(R.drawable.pause, shadowOf(play.getDrawable()).getCreatedFromResId());
		assertEquals(app.getString(R.string.installer_downloading), prompt.getText().toString());
		entersTheGame(installer);
		assertArrayEquals(gameData, Files.readAllBytes(gameFile().toPath()));
	}

	@Test
	public void quitWhilePausedReturnsAndStopsTheService() throws Exception {
		InstallerActivity installer = launchStalled();
		installer.findViewById(R.id.playbtn).performClick();
		Files.write(served().toPath(), gameData);
		until(() -> logged("Downloader", "Download operation PAUSED!"));
		quit(installer);
	}

	@Test
	public void quitWhileWaitingForTheNetworkReturnsAndStopsTheService() throws Exception {
		InstallerActivity installer = launchStalled();
		network(-1);
		TextView prompt = installer.findViewById(R.id.playbtn_text);
		until(() -> prompt.getText().toString().equals(app.getString(R.string.installer_network_error)));
		quit(installer);
	}

	@Test
	public void downloadEndingWithoutTheInstallerReopensItAndTheNotificationReattaches() throws Exception {
		// The installer is destroyed but the service keeps running. Its notification reopens the
		// installer with completed=no.
		controller(launchStalled()).destroy();
		assertNull(DownloadService.Instance.activityUIHandler);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		Intent fromNotification = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("no", fromNotification.getStringExtra("completed"));
		InstallerActivity reattached = launch(InstallerActivity.class, fromNotification);
		assertNotNull(DownloadService.Instance.activityUIHandler);
		// The reattached installer shows progress at once.
		assertTrue(((TextView) reattached.findViewById(R.id.installerPercent)).getText().toString().startsWith("(已完成 0%"));
		controller(reattached).destroy();

		// Once served, the download finishes with no installer attached. The service then stops
		// and starts the installer with completed=yes.
		Files.write(served().toPath(), gameData);
		until(() -> DownloadService.Instance == null);
		Intent reopened = shadowOf(app).peekNextStartedActivity();
		assertEquals("yes", reopened.getStringExtra("completed"));
		entersTheGame((InstallerActivity) launchNext());
		// Version 5 from the server is recorded as installed.
		assertEquals(5, app.getSharedPreferences(InstallerBaseActivity.PREFS_APP_SETTINGS, 0).getInt(InstallerBaseActivity.PREFS_APP_VERSION, 0));
	}

	@Test
	public void headShowsAndHidesOnTheTimerAndATapOnItCountsAHit() throws Exception {
		InstallerActivity installer = launchStalled();
		ImageView head = installer.findViewById(R.id.shoot_head_snap);
		ImageView bullet = installer.findViewById(R.id.shoot_bullet);
		View field = installer.findViewById(R.id.shoot_bullet_background);
		// Visible, hidden, then visible again: the head shows on a timer, not only once.
		until(() -> head.getVisibility() == View.VISIBLE);
		until(() -> head.getVisibility() == View.GONE);
		until(() -> head.getVisibility() == View.VISIBLE);

		// A touch in the bottom-right corner misses, so no bullet appears and the status stays 0.
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, installer.mScreenWidth - 1, installer.mScreenHeight - 1, 0));
		assertEquals(View.GONE, bullet.getVisibility());
		assertEquals(0, installer.mGameStatus);
		// A touch at the head's centre hits: the bullet shows and the status becomes 1 until both
		// hide again.
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, installer.mHeadRect.centerX(), installer.mHeadRect.centerY(), 0));
		assertEquals(View.VISIBLE, bullet.getVisibility());
		assertEquals(1, installer.mGameStatus);
		until(() -> head.getVisibility() == View.GONE && bullet.getVisibility() == View.GONE);
		assertEquals(0, installer.mGameStatus);
	}

	@Test
	public void slideshowPairsPictureAndTextAndMusicStopsOnPause() throws Exception {
		MediaPlayer[] music = new MediaPlayer[1];
		// Captures the player the installer creates.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> music[0] = player);
		InstallerActivity installer = launchStalled();
		assertTrue(music[0].isPlaying());
		TextView desc = installer.findViewById(R.id.installerDesc);
		until(() -> desc.getText().length() > 0);
		ImageSwitcher switcher = installer.findViewById(R.id.imageSwitcher1);
		// Pictures and texts match by index. The current text's picture must be among the
		// switcher's children.
		int[] pictures = { R.drawable.installer_background1, R.drawable.installer_background2, R.drawable.installer_background3 };
		int[] texts = { R.string.installer_game_desc1, R.string.installer_game_desc2, R.string.installer_game_desc3 };
		boolean paired = false;
		for (int i = 0; i < 3; i++)
			if (app.getString(texts[i]).equals(desc.getText().toString()))
				for (int k = 0; k < switcher.getChildCount(); k++) {
					ImageView picture = (ImageView) switcher.getChildAt(k);
					paired |= picture.getDrawable() != null && shadowOf(picture.getDrawable()).getCreatedFromResId() == pictures[i];
				}
		assertTrue(paired);

		// Pausing the activity releases the player, leaving it in the END state.
		controller(installer).pause();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music[0]).getState());
	}

	@Test
	public void failingDownloadOnAMobileNetworkAsksAndNoStops() throws Exception {
		Files.delete(served().toPath());
		network(ConnectivityManager.TYPE_MOBILE);
		InstallerActivity installer = launchInstaller();
		// Yes starts the download. It fails because the file is missing, the same question
		// returns, and No then stops everything.
		awaitDialog(R.string.installer_game_network_type).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitDialog(R.string.installer_game_network_type).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		until(() -> installer.isFinishing() && DownloadService.Instance == null);
	}

	@Test
	public void progressTextGivesSpeedAndTimeLeftWithoutZeroParts() throws Exception {
		InstallerActivity installer = launchStalled();
		TextView percent = installer.findViewById(R.id.installerPercent);
		// There are 3605 × 2048 bytes left at 2048 B/s, so 3605 s remain, shown as 1 hour 5
		// seconds with the zero minutes left out.
		ReflectionHelpers.setField(DownloadService.Instance.asyncDownload, "downloadBytesPerSecond", 2048f);
		InstallerUtils.setFileTotalBytes(1000 + 3605 * 2048);
		InstallerUtils.setFileDownloadBytes(1000);
		installer.handleMessage(Message.obtain(null, 1, 40, 0));
		assertEquals("(已完成 40%  速度:2.0KB/S  剩余时间:1小时5秒)", percent.getText().toString());

		// The click pauses, so the speed reads 0.0. 125 × 2048 bytes left still give 125 s, shown
		// as 2 minutes 5 seconds.
		installer.findViewById(R.id.playbtn).performClick();
		InstallerUtils.setFileTotalBytes(1000 + 125 * 2048);
		installer.handleMessage(Message.obtain(null, 1, 90, 0));
		assertEquals("(已完成 90%  速度:0.0KB/S  剩余时间:2分5秒)", percent.getText().toString());
	}
}
