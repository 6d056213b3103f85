package com.pelbetro.qiaojianghu;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;


import com.talrador.downloader.DownloadService;
import com.talrador.installer.InstallerUtils;
import com.unity3d.player.UnityPlayerActivity;

import gameserver.GameServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Plays Android's part for the tests: the device, the game server, started services and activities. */
public abstract class Host {
	/**
	 * Each test gets a fresh folder for the served files.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	protected Application app;
	protected File serverDir;
	protected byte[] gameData;
	protected GameServer server = new GameServer();
	/**
	 * Every launched activity is kept so it can be destroyed after the test.
	 */
	private final List<ActivityController<?>> activities = new ArrayList<>();

	@Before
	public void setUpDevice() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		network(ConnectivityManager.TYPE_WIFI);
		serverDir = tmp.newFolder("server");
		// 8 MiB from a fixed seed, so every test run serves identical bytes.
		gameData = new byte[8 << 20];
		new Random(1).nextBytes(gameData);
		Files.write(new File(serverDir, "game.apk").toPath(), gameData);
		update(5);
		// Port 8080 matches the URLs written by update.
		server.start(serverDir, 8080);
	}

	@After
	public void tearDownDevice() {
		for (ActivityController<?> a : activities) if (!a.get().isDestroyed()) a.destroy();
		// Instance is static and would otherwise survive into the next test.
		if (DownloadService.Instance != null) DownloadService.Instance.onDestroy();
		server.stop();
	}

	protected void update(int version) throws Exception {
		Files.writeString(new File(serverDir, "update.json").toPath(), "{\"Version\":\"" + version
				+ "\",\"ApkUrl\":\"http://127.0.0.1:8080/game.apk\",\"DiffUrl\":\"http://127.0.0.1:8080/game.diff\"}");
	}

	/** type -1: no network. */
	protected void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no network at all.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		activities.add(controller);
		return controller.get();
	}

	protected InstallerActivity launchInstaller() {
		return launch(InstallerActivity.class, new Intent(app, InstallerActivity.class));
	}

	protected ActivityController<?> controller(Activity activity) {
		for (ActivityController<?> a : activities) if (a.get() == activity) return a;
		throw new AssertionError("not launched here");
	}

	@SuppressWarnings("unchecked")
	protected Activity launchNext() {
		Intent next = shadowOf(app).getNextStartedActivity();
		if (next == null) fail("no activity started");
		try {
			return launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The installer closes, the proxy hands on and the Unity activity starts. */
	protected void entersTheGame(InstallerActivity installer) throws InterruptedException {
		until(installer::isFinishing);
		// The proxy finishes in onCreate. The activity it starts must be the Unity one.
		assertTrue(launchNext().isFinishing());
		assertTrue(launchNext() instanceof UnityPlayerActivity);
	}

	/** Android's part in startService: the service is created on the main thread, ahead of the bind's callback. */
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class StartedServices extends ShadowContextImpl {
		static ServiceController<DownloadService> service;

		@Implementation
		protected ComponentName startService(Intent intent) {
			// The service is created on the main looper, so the creation comes before any bind
			// callback queued after it.
			new Handler(Looper.getMainLooper()).post(() -> {
				// A second startService must not create a second service while one exists.
				if (DownloadService.Instance == null) service = Robolectric.buildService(DownloadService.class, intent).create();
			});
			return super.startService(intent);
		}
	}

	/** Runs the main looper a task at a time, destroying the stopped DownloadService as Android would, until done. */
	protected void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			ServiceController<DownloadService> service = StartedServices.service;
			// The service is destroyed only when it stopped itself or stopService was called, and
			// only if it is still the current one.
			if (service != null && DownloadService.Instance == service.get()
					&& (shadowOf(service.get()).isStoppedBySelf() || shadowOf(app).getNextStoppedService() != null)) service.destroy();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out");
			// Running a single task per pass lets done be checked between tasks. Sleeping when
			// idle gives background threads time to post.
			if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(20);
			else shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	/** Waits for a dialog not seen before that shows this message, and returns it. */
	protected AlertDialog awaitDialog(int message) throws InterruptedException {
		until(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// seenDialog lets the same message be awaited twice, such as a question asked again,
			// by requiring a new dialog.
			return d != null && d != seenDialog && d.isShowing() && app.getString(message).equals(String.valueOf(shadowOf(d).getMessage()));
		});
		return seenDialog = ShadowAlertDialog.getLatestAlertDialog();
	}

	private AlertDialog seenDialog;

	protected boolean logged(String tag, String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.equals(message)) return true;
		return false;
	}

	protected File gameFile() {
		return new File(InstallerUtils.getGameDataLocalPath(app));
	}

	/** The path from which the Unity stand-in loaded the game, or null. */
	protected String gameLoadedFrom() {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			if (item.msg.startsWith("loading game from ")) return item.msg.substring(18);
		return null;
	}

	protected List<String> unityMessages() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) messages.add(item.msg);
		return messages;
	}

	protected String lastMessage() {
		List<String> messages = unityMessages();
		// Throws if Unity has logged nothing.
		return messages.get(messages.size() - 1);
	}
}
