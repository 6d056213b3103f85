/*
 * Android service that, when created, posts an ongoing progress notification and starts one
 * AsyncDownloadOperation. It fetches the diff URL when a local backup exists and the full package
 * otherwise. The operation sends status Messages to a Handler that uses this service as its
 * callback, so handleMessage updates the notification, asks about non-Wi-Fi networks after a
 * failure, and forwards a copy of each message to activityUIHandler when one is set. Finishing
 * stops the service; onDestroy cancels the operation and removes the notification.
 */
package com.talrador.downloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.talrador.installer.InstallerUtils;
import com.pelbetro.qiaojianghu.InstallerActivity;
import com.pelbetro.qiaojianghu.R;

import java.io.File;

public class DownloadService extends Service implements Handler.Callback {
	/**
	 * Every post and clearNotification use this id, so each update replaces the same entry.
	 */
	private  static final int  NOTIFY_ID = 64555952;
	private int progress = 0;
	private Notification mNotification;
	private DownloadBinder binder = new DownloadBinder();
	
	public AsyncDownloadOperation asyncDownload = null;
	public Handler activityUIHandler = null;
	protected Handler notifybarUIHandler = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the download starts and cleared in onDestroy, so other code can reach the
		// running service through it.
		Instance = this;
		startDownLoadThread();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("Downloader", "DownloadService onDestroy");
		if (asyncDownload != null){
			// Blocks until the worker thread ends, because cancelDownload joins it.
			asyncDownload.cancelDownload();
		}
		if(mNotification != null) {
			clearNotification();
		}
		Instance = null;
	}
	
	public static DownloadService Instance = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	private void clearNotification() {
		NotificationManager t_mgr = (NotificationManager)this.getSystemService(Service.NOTIFICATION_SERVICE);
		t_mgr.cancel(NOTIFY_ID);
	}
	
	/**
	 * Returns false in every case. After the per-status work, a copy of the incoming message is
	 * sent to activityUIHandler rather than re-sending the one being dispatched.
	 */
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
		case Downloader.DOWNLOAD_STATUS_FINISHED:
			downloadFinishProcess();
			break;
		case Downloader.DOWNLOAD_STATUS_IN_PROGRESS:
			progress = msg.arg1;
			// Only values below 100 refresh the bar; completion is handled by the FINISHED case.
			if (progress < 100){
				// Edits the existing RemoteViews and posts the same notification id again to
				// update it in place.
				RemoteViews contentView = mNotification.contentView;
				contentView.setTextViewText(R.id.ratepct, progress + "%");
				contentView.setProgressBar(R.id.progress, 100, progress, false);
				NotificationManager t_mgr = (NotificationManager)this.getSystemService(Service.NOTIFICATION_SERVICE);
				t_mgr.notify(NOTIFY_ID, mNotification);
			}
			break;
		case Downloader.DOWNLOAD_STATUS_FAILED://download failed, ask whether to go on without wifi
			if (InstallerUtils.isNetworkAvail(this)){
				if (InstallerUtils.isWifiNetWork(this) == false){//wap or net
					// The flag limits this to one dialog at a time, because the worker repeats
					// FAILED every five seconds while it is blocked.
					if (askSwitchNetworkDlgShow == false){
						askSwitchNetworkDlgShow = true;
						InstallerUtils.popupAskDlg(this, R.string.installer_game_network_type, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// With the type reset, canNotConnectSvr records the current
								// network and lets the worker connect.
								asyncDownload.currConnectType = 0;
								askSwitchNetworkDlgShow = false;
							}
						}, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								askSwitchNetworkDlgShow = false;
								if (activityUIHandler != null){
									Message m = Message.obtain();
									m.what = 104;
							        activityUIHandler.sendMessage(m);
								}
								// Stopping leads to onDestroy, which cancels the download and
								// waits for the worker.
								DownloadService.this.stopSelf();//cancel download process
							}
						});
					}
				}
			}
			break;
		default:
			break;
		}
		
		if (activityUIHandler != null){
			Message newMsg = Message.obtain();
			newMsg.copyFrom(msg);
			activityUIHandler.sendMessage(newMsg);
		}
				
		return false;
	}

	private boolean askSwitchNetworkDlgShow = false;

	/**
	 * Marks the notification auto-cancel and, only when no activity handler is listening, opens
	 * InstallerActivity in a new task with completed set to yes. stopSelf then leads to onDestroy,
	 * which removes the notification.
	 */
	private void downloadFinishProcess() {
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.contentView = null;
		if ( activityUIHandler == null ) {
			Intent intent = new Intent(this, InstallerActivity.class);
			intent.putExtra("completed", "yes");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		stopSelf();
	}
	
	private void setUpNotification() {
		Log.i("Downloader", "DownloadService setUpNotification");
		// the same text is used for the ticker and the expanded notification
		int icon = R.drawable.down;
		CharSequence tickerText = getText(R.string.installer_app_name);
		long when = System.currentTimeMillis();

		mNotification = new Notification(icon, tickerText, when);
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.installer_notification);
		contentView.setTextViewText(R.id.fileName, getString(R.string.installer_app_name));
		mNotification.icon = R.drawable.ic_launcher;
		mNotification.contentView = contentView;
		Intent intent = new Intent(this, InstallerActivity.class);
		intent.putExtra("completed", "no");
		// FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, so a tap opens the
		// activity with completed set to no.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = contentIntent;

		NotificationManager t_mgr = (NotificationManager)this.getSystemService(Service.NOTIFICATION_SERVICE);
		t_mgr.notify(NOTIFY_ID, mNotification);

		// Created once, on the thread calling this method, and passed to the download as its
		// events handler.
		if ( notifybarUIHandler == null ) {
			notifybarUIHandler = new Handler(this);
		}
	}
	
	public void startDownLoadThread() {
		// Ignores repeat calls once an operation exists, so one service runs at most one download.
		if ( asyncDownload != null ) {
			Log.e("Downloader", "DownloadService startDownLoadThread return");
			return;
		}
		progress = 0;

		setUpNotification();
		File back = new File(InstallerUtils.getGameDataBackLocalPath(this));
		if ( back.exists() ) {
			//a backup exists, so only the diff is downloaded
			asyncDownload = Downloader.getInstance().newDownloadRequest(InstallerUtils.getDiffUrl(), InstallerUtils.getGameDataDiffLocalPath(this), notifybarUIHandler, this);
		} else {
			asyncDownload = Downloader.getInstance().newDownloadRequest(InstallerUtils.getApkUrl(), InstallerUtils.getGameDataLocalPath(this), notifybarUIHandler, this);
		}
		asyncDownload.startDownload();
	}
	/**
	 * Last percentage taken from an IN_PROGRESS message; 0 before the first one.
	 */
	public int getProgress() {
		return progress;
	}
	
	public class DownloadBinder extends Binder {
		public DownloadService getService() {
			return DownloadService.this;
		}
	}

}
