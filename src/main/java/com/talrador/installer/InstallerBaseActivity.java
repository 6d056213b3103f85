/*
 * Decides whether a game data package must be downloaded before the game starts, then either
 * launches the game or hands off to DownloadService. checkUpdate reads the "install_split" flag
 * from the manifest meta-data: when it is off, the game starts at once; otherwise the reply from
 * "install_url" goes to OnServerConnected. OnServerConnected compares the server version with the
 * two versions kept in SharedPreferences and renames or deletes the local package. A worker thread
 * then checks the package size and either enters the game or starts the download, asking first
 * when not on Wi-Fi. Subclasses supply the UI through the abstract hooks.
 */
package com.talrador.installer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.talrador.downloader.DownloadService;
import com.talrador.unityLauncher.CustomUnityPlayerProxyActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelbetro.qiaojianghu.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

abstract public class InstallerBaseActivity extends Activity
{
	/**
	 * All three keys live in the one preferences file named by PREFS_APP_SETTINGS; the version
	 * keys are read back with 0 as the default when never saved.
	 */
	public static final String PREFS_APP_SETTINGS = "_InstallerAppSettings";
	public static final String PREFS_APP_VERSION = "_installerAppVersion";
	public static final String PREFS_INSTALLING_VERSION = "_installerAppInstallVersion";
	/**
	 * 无法找到资源文件
	 */
	static public final int INSTALLER_STATUS_MISSING_GAME_DATA = 0;
	/**
	 * 资源文件过期
	 */
	static public final int INSTALLER_STATUS_GAME_DATA_REQUIRES_UPDATE = 1;
	/**
	 * 资源文件不完整
	 */
	static public final int INSTALLER_STATUS_INCOMPLETE_GAME_DATA = 2;
	/**
	 * 不需要更新资源文件
	 */
	static public final int INSTALLER_STATUS_CAN_SKIP_INSTALL = 3;
	/**
	 * 额外储存空间无效
	 */
	static public final int INSTALLER_STATUS_EXTERNAL_STORAGE_CANT_READ = 4;
	/**
	 * 额外储存空间无效
	 */
	static public final int INSTALLER_STATUS_EXTERNAL_STORAGE_CANT_WRITE = 5;

	/**
	 * Assigned in OnServerConnected before the worker thread there reads it, so that thread always
	 * sees the current package path.
	 */
	protected File gameDataFile;


	
	/**
	 * 开始下载文件系统，更新UI并启动服务
	 */
	public void startDownLoadService()
	{
		// A null Instance means the service is not running: it is started and bound, and
		// onStartDownload runs only once the binding connects; otherwise the hook is called
		// directly and the running download's currConnectType is reset to 0.
		if (DownloadService.Instance == null)
		{
			Log.i("Installer", "startDownLoadService");
			Intent t_service = new Intent(this, DownloadService.class);
			startService(t_service);
			// startService keeps the service alive after uiBindService unbinds, so the binding
			// serves only to learn when the service is up.
			bindService(t_service, uiBindService, BIND_AUTO_CREATE);
		}
		else
		{
			onStartDownload();
			Log.i("Installer", "download service has been download");
			if (DownloadService.Instance != null && DownloadService.Instance.asyncDownload != null)
			{
				DownloadService.Instance.asyncDownload.currConnectType = 0;
			}
		}
	}


	public void OnServerConnected(String _response)
	{
		// Stores the reply globally so the InstallerUtils getters can parse fields from it later,
		// including from popupWifiUnavailAskDlg.
		InstallerUtils.setServerResponseString(_response);
		final int t_serverVersion;
		try
		{
			// A missing or non-numeric "Version" makes Integer.valueOf throw, which is handled the
			// same way as a failed request.
			t_serverVersion = InstallerUtils.getServerVersion();
		}
		//回应没有版本号, 同连接失败
		catch (NumberFormatException e)
		{
			ShowQuiDialog(R.string.installer_download_failed);
			return;
		}
		Log.i("Instller", "ServerVersion:"+String.valueOf(t_serverVersion));


		if (InstallerUtils.isExternalStorageAvailable())
		{
			gameDataFile = new File(InstallerUtils.getGameDataLocalPath(this));
			InstallerUtils.setupAppGameDataPath(this);

			// Worked case: previous 5, server 6 and installing not 6 gives a difference of 1, so
			// gameData.apk is kept as gameData_back.apk. With server 8 the difference is 3, so the
			// package is deleted for a full download. If installing already equals the server
			// version, the file is left untouched.
			if (t_serverVersion != getPreviousAppVersion())
			{
				Log.i("Installer", "Installer update detected!");
				if (t_serverVersion != getInstallAppVersion())
				{
					Log.i("Installer", "update New:" + getInstallAppVersion());
					if (t_serverVersion - getPreviousAppVersion() == 1)
					{

					// Any old backup is removed first so the rename has a free target.
					File backFile = new File(InstallerUtils.getGameDataBackLocalPath(this));
						if (backFile.exists())
							backFile.delete();
						//如果需要热更新,就将文件重命名
						if (gameDataFile.exists())
							gameDataFile.renameTo(backFile);
					}
					//否则就需要全部重新下载吧
					else
					{
						if (gameDataFile.exists())
							gameDataFile.delete();
					}
				}
			}

			//网络请求不能在主线程: 检查在后台线程, 之后回到主线程
			new Thread() { public void run() {
				//判断package是否完整
				if (gameDataFile.exists() && t_serverVersion == getPreviousAppVersion())
				{
					// The size check runs only when no update is pending and a package exists. If
					// the lengths match, onStartEnterGame runs on this worker thread and the
					// download is skipped. If they differ, the file is deleted. Any exception
					// falls through to the download step.
					try
					{
						URL url = new URL(InstallerUtils.getApkUrl());
						HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
						ucon.setConnectTimeout(1000 * 10);
						ucon.setReadTimeout(1000 * 10);
						ucon.connect();
						// getContentLength returns -1 when the server sends no length, which never
						// equals a file length, so the local file is then deleted.
						int totalFileSize = ucon.getContentLength();
						ucon.disconnect();
						if (totalFileSize == gameDataFile.length())
						{
							Log.i("Installer", "Check Update Length equal Ok!");
							onStartEnterGame();
							return;//它不更新的
						}
						else
							gameDataFile.delete();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				// Dialogs and the service start must happen on the UI thread.
				runOnUiThread(new Runnable() { public void run() {
					Boolean t_isWifi = InstallerUtils.isWifiNetWork(InstallerBaseActivity.this);
					//非wifi网络询问是否执行更新
					if (!t_isWifi)
					{
						popupWifiUnavailAskDlg();
					}
					else
					{
						Log.i("Installer", "Save Install Version and startDownLoadService");
						startDownLoadService();
						// Saving after the start marks this version as in progress, so a later run
						// skips the rename/delete branch above for the same server version.
						saveInstallAppVersion(t_serverVersion);
					}
				}});
			}}.start();
		}
		//存储卡异常消息提示
		else
		{
			ShowQuiDialog(R.string.installer_externalStorage_error);
		}
	}


	public void popupWifiUnavailAskDlg()
	{
		// Yes repeats the Wi-Fi path, re-reading the version from the stored reply; No closes the
		// installer.
		InstallerUtils.popupAskDlg(this, R.string.installer_game_network_type, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				Log.i("Installer", "wifi unavailable, Save Install Version and startDownLoadService");
				startDownLoadService();
				saveInstallAppVersion(InstallerUtils.getServerVersion());
			}
		}, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				finish();
			}
		});
	}

	protected abstract void onStartDownload();
	protected abstract void onDownloadFinished();
	protected abstract void onDownloadProgressUpdated(int _progress);
	/**
	 * onStartEnterGame is called from a background thread, not the UI thread.
	 */
	protected abstract void onStartEnterGame();

	protected void checkUpdate()
	{
		// A missing flag reads as false, so the game starts without any update check.
		boolean downloadApk = InstallerUtils.getMetaBoolByApplication(this,"install_split");
		Log.i("Installer","install split:"+String.valueOf(downloadApk));
		if (!downloadApk){
			onGameCanStart();
			return;
		}
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getText(R.string.installer_get_update_info));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.show();
		String url = InstallerUtils.getMetaByApplication(this,"install_url");
		Log.i("Installer", "url:"+url);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(15000);
		// The library keeps its handler only weakly while the reply waits for the UI thread, so
		// the activity holds it until then.
		updateResponseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				System.out.println(response);
				Log.i("Installer", "onSuccess:"+response);
				dialog.dismiss();
				OnServerConnected(response);
			}
			@Override
			public void onFailure(Throwable e ,String response) {
				Log.i("Installer", "onFailed:"+response);
				dialog.dismiss();
				ShowQuiDialog(R.string.installer_download_failed);
			}
		};
		// The random query value makes each request URL differ, so a cached reply is not reused.
		client.get( url + "?a=" + new Random().nextInt(), null, updateResponseHandler);
	}

	private AsyncHttpResponseHandler updateResponseHandler;


	/**
	 * 游戏可以开始
	 */
	protected void onGameCanStart(){
		Log.d("Installer", "onGameCanStart() called!");

		// finish only schedules teardown, so starting the Unity activity afterwards still works
		// from this context.
		finish();

		Log.d("Installer", "Loading game from: " + InstallerUtils.getGameDataLocalPath(this));
		Intent t_intent = new Intent(getApplicationContext(), CustomUnityPlayerProxyActivity.class);
		startActivity(t_intent);

		Log.d("Installer", "Closing the Installer activity...");
	}

	protected void ShowQuiDialog(int _id)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Cannot be dismissed: its only button ends the activity, so every failure path here ends
		// the installer.
		builder.setCancelable(false).setMessage(_id)
				.setPositiveButton(R.string.installer_btnStartDownload, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						finish();
					}
				}
				);
		builder.show();
	}


	public void saveInstallAppVersion(int version)
	{
		SharedPreferences pref = getSharedPreferences(PREFS_APP_SETTINGS, MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putInt(PREFS_INSTALLING_VERSION, version);
		// commit writes synchronously, so the value is on disk before the download proceeds.
		prefEditor.commit();
	}

	public int getInstallAppVersion()
	{
		SharedPreferences pref = getSharedPreferences(PREFS_APP_SETTINGS, MODE_PRIVATE);
		return pref.getInt(PREFS_INSTALLING_VERSION, 0);
	}

	public void saveAppVersion(int version)
	{
		SharedPreferences pref = getSharedPreferences(PREFS_APP_SETTINGS, MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putInt(PREFS_APP_VERSION, version);
		prefEditor.commit();
	}

	public int getPreviousAppVersion()
	{
		SharedPreferences pref = getSharedPreferences(PREFS_APP_SETTINGS, MODE_PRIVATE);
		return pref.getInt(PREFS_APP_VERSION, 0);
	}
	/**
	 * 绑定下载服务（给UI使用）
	 */
	private ServiceConnection uiBindService = new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// Unbinding right away leaves the started service running; this connection exists only
			// to trigger onStartDownload once.
			onStartDownload();
			InstallerBaseActivity.this.unbindService(uiBindService);
		}
		@Override
		public void onServiceDisconnected(ComponentName name)
		{

		}
	};

}
