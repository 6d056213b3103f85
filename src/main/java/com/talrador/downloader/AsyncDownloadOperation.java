/*
 * Downloads one URL to a local file on a background thread and reports status and progress as
 * Messages to an optional Handler. It resumes from the number of bytes already in the file by
 * sending an HTTP Range request. Callers start, pause, resume and cancel through methods that set
 * the volatile downloadStatus field, which the worker checks between reads; while paused, the
 * worker waits on pauseMonitor. After an exception, run() retries the whole request, and while the
 * network check refuses a connection it waits in five-second steps.
 */
package com.talrador.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talrador.installer.InstallerUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class AsyncDownloadOperation implements Runnable{
	/**
	 * Worker thread of the current run; startDownload replaces it only when it is absent or
	 * finished, and the control methods use it to tell whether a run is alive.
	 */
	private Thread downloadThread;
	
	protected Context holdContext; //this is use to peek network info
	protected volatile Handler eventsHandler;
	protected volatile String fileUrl;
	protected volatile String downloadPath;
	
	/**
	 * Written by the control methods and read by the worker; holds one of the Downloader status
	 * constants.
	 */
	protected volatile int downloadStatus;
	/**
	 * Percentage of the file on disk, updated only when the content length is known, and
	 * overwritten by downloadFinish at the end.
	 */
	protected volatile int downloadProgress;
	protected volatile float downloadBytesPerSecond = 0;
	
	/**
	 * Status type of the last unforced message, used to drop repeats of that type; reset to -1 on
	 * each start.
	 */
	private int lastSentStatusMsgType = -1;
	
	protected AsyncDownloadOperation(){
		
	}

	/**
	 * The worker waits on this while paused; the control methods notify it after changing
	 * downloadStatus.
	 */
	private volatile Object pauseMonitor = new Object();

	/**
	 * Puts statusMsgType in what and msgArgument in arg1, and returns whether a message was sent.
	 * An unforced message whose type equals the recorded one is dropped; a sent one becomes the
	 * new record. Forced messages always go out when a handler exists and leave the record
	 * unchanged, so two unforced PAUSED calls send one message.
	 */
	private boolean notifyEventsHandler(int msgArgument, int statusMsgType, boolean forceSend) {
		if (eventsHandler != null && (lastSentStatusMsgType != statusMsgType || forceSend == true)){
			if (forceSend == false)
				lastSentStatusMsgType = statusMsgType;
			Message newMsg = Message.obtain();
			newMsg.arg1 = msgArgument;
			newMsg.what = statusMsgType;
			eventsHandler.sendMessage(newMsg);
			return true;
		}
		return false;
	}

	/**
	 * Does nothing while a worker is alive, so two threads never write the same file; otherwise it
	 * resets status, progress and the message record before starting a new thread.
	 */
	public void startDownload(){
		if (downloadThread == null || (downloadThread != null && downloadThread.isAlive() == false)){
			downloadStatus = Downloader.DOWNLOAD_STATUS_IN_PROGRESS;
			downloadProgress = 0;
			lastSentStatusMsgType = -1;
			downloadThread = new Thread(this);
			downloadThread.start();
		}
	}

	public int getDownloadProgress(){
		return downloadProgress;
	}
	
	public int getDownloadStatus(){
		return downloadStatus;
	}
	
	public float getDownloadBytesPerSecond(){
		return downloadBytesPerSecond;
	}

    /**
     * Opens a connection without a Range header and returns the reported Content-Length, which is
     * -1 when the server gives none.
     */
    public long peekRemoteFileSize() throws Exception {
        URL url = new URL(fileUrl);
        URLConnection ucon = url.openConnection();
        return ucon.getContentLength();
    }

	public void cancelDownload(){
		if (downloadThread != null && downloadThread.isAlive()){
			downloadStatus = Downloader.DOWNLOAD_STATUS_CANCELED;
			//wake a paused thread, so it sees the cancel
			synchronized (pauseMonitor) {
				pauseMonitor.notifyAll();
			}
				
			//block until the download thread has finished, whichever way it ends
			try {
				downloadThread.join();
			} catch (InterruptedException e) {
				// If the caller is interrupted, the join ends early and the worker may still be
				// running.
				e.printStackTrace();
			}
				
		}
	}
	
	/**
	 * Only sets the flag: the worker notices it after its current read returns, and it writes that
	 * chunk only once it is resumed or cancelled.
	 */
	public void pauseDownload(){
		if (downloadThread != null && downloadThread.isAlive()){
			downloadStatus = Downloader.DOWNLOAD_STATUS_PAUSED;
		}
	}

	/**
	 * Sets IN_PROGRESS before notifying, so the waiting worker's loop condition is false when it
	 * wakes.
	 */
	public void resumeDownload(){
		if (downloadThread != null && downloadThread.isAlive()){
			downloadStatus = Downloader.DOWNLOAD_STATUS_IN_PROGRESS;
				
			try {
				synchronized (pauseMonitor) {
					pauseMonitor.notifyAll();
				}
			} catch (Exception ie) {
					
			}
		}
	}

	/**
	 * Holds the network type recorded on the first check of a run, so that a later drop from Wi-Fi
	 * can be detected; the service sets it back to 0 to accept whatever network is current.
	 */
	public  int currConnectType = 0;  // 0: NULL  1:WIFI  2:WAP

    /**
     * Returns true when no network is available, or when the recorded type is Wi-Fi and Wi-Fi is
     * now gone. With type 0 it records the current type and allows the connection. For example, a
     * run that starts on Wi-Fi and moves to mobile gets true until the type is reset to 0.
     */
    private boolean canNotConnectSvr(){
    	if (InstallerUtils.isNetworkAvail(holdContext) == false){
    		return true;
    	}else{
    		if (currConnectType == 0){
        		if (InstallerUtils.isWifiNetWork(holdContext)){
        			currConnectType = 1;           //WIFI
        		}else{
        			currConnectType = 2;           //WAP
        		}
    		}else if ((InstallerUtils.isWifiNetWork(holdContext) == false) && (currConnectType == 1)){
            	return true;
    		}
    		return false;
    	} 
    }

	@Override
	public void run() {
        // Set once the read loop ends, including a cancel break; the 416, missing-URL and
        // cancel-while-blocked paths return instead, and an exception leaves it false, so the
        // request is retried.
        Boolean downloadComplete = false;
		while (downloadComplete == false){
			try {
				// Each blocked pass sends a forced FAILED message and sleeps five seconds; a
				// cancel ends the worker at the top of a pass.
				while (canNotConnectSvr()){
					if (downloadStatus == Downloader.DOWNLOAD_STATUS_CANCELED) {
						return;
					}else{	
				        notifyEventsHandler(0, Downloader.DOWNLOAD_STATUS_FAILED, true);
				    	try {
							Thread.sleep(5*1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
					
				// Checked after the network wait, so a missing URL ends the worker without sending
				// any message.
				if (fileUrl == null || fileUrl.isEmpty()){
					Log.e("Downloader", "download file url is null");
					return;
				}
		        Log.d("Downloader", "download URL " + fileUrl);
				
				URL url = new URL(fileUrl);
		        long localDownloaded = 0;
	
		        try {
		        	File file = new File(downloadPath);
		        	// The existing length becomes the resume offset; File.length() gives 0 for a
		        	// missing file.
		        	localDownloaded = file.length();
		        } catch (Exception ex) {
						
		        }
		        Log.d("Downloader", "download begining..."+localDownloaded);
		        Log.d("Downloader", "download url:"+url);
		        Log.d("Downloader", "download location:"+ downloadPath);
		        HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
		        //resume from the bytes already on disk
		        ucon.setRequestProperty("Range", "bytes="+localDownloaded+"-");
		        
		        ucon.setConnectTimeout(10000);
		        ucon.setReadTimeout(10000);
		        ucon.connect();
		        
		        
				//some error here
				if (ucon.getResponseCode() / 100 != 2) {
					// 416 means the requested range starts at or past the end of the remote file,
					// which is taken here as a complete download.
					if (ucon.getResponseCode() == 416){
		        		//report 100% progrss
						downloadFinish(100);
						return;
					}else{
						Log.d("Downloader", "getResponseCode Error:"+ucon.getResponseCode());
						throw new IOException("Unexpected HTTP response code " + ucon.getResponseCode());
					}
		        }

		        //the server ignored the Range and sends the whole file: write it from the start
		        if (ucon.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) localDownloaded = 0;
		        //without a content length the progress is unknown until the stream ends
		        boolean lengthKnown = ucon.getContentLength() >= 0;
		        // A 206 reply's length counts only the remaining bytes, so the offset is added:
		        // 3,000,000 on disk plus 2,000,000 remaining gives 5,000,000.
		        int totalFileSize = ucon.getContentLength() + (int) localDownloaded;
				InstallerUtils.setFileTotalBytes(totalFileSize);

		        InputStream is = ucon.getInputStream();
		        try {
		        	BufferedInputStream bis = new BufferedInputStream(is);
		        	try {
						RandomAccessFile rafile = new RandomAccessFile(downloadPath, "rw");
						try {
							// The offset is 0 when the server sent the whole file, so those bytes
							// overwrite the file from its start.
							rafile.seek(localDownloaded);

							int bytesRead = 0;
							int totalBytesDownloaded = (int) localDownloaded;
							
							//newly defined buffer with 8kb size
							byte[] downloadBuffer = new byte[8*1024];
						    
							int downloadBytesForSpeed = 0;
							
							int downloadNewProgress = 0;
							long lastDownloadTimeStamp = System.currentTimeMillis();
							long refreshTime = System.currentTimeMillis();
							
							// Forced, because IN_PROGRESS may match the recorded type and would
							// otherwise be dropped.
							notifyEventsHandler(downloadProgress, Downloader.DOWNLOAD_STATUS_IN_PROGRESS, true);
							while ((bytesRead = bis.read(downloadBuffer)) != -1) {  
								if (downloadStatus == Downloader.DOWNLOAD_STATUS_CANCELED){
									break;
								}
								
								if (downloadStatus == Downloader.DOWNLOAD_STATUS_PAUSED) {
									//Start to wait for self notify for resume ...
									if (notifyEventsHandler(0, Downloader.DOWNLOAD_STATUS_PAUSED, false)){
										Log.d("Downloader", "Download operation PAUSED!");
									}
									
									Log.d("Downloader", "Waiting for pause object...");
									
									//checked again under the monitor, so a resume or cancel that lands before the wait is not lost
									synchronized (pauseMonitor) {
										while (downloadStatus == Downloader.DOWNLOAD_STATUS_PAUSED) pauseMonitor.wait();
									}
								}else{
									//previous status was paused ?
									if (lastSentStatusMsgType == Downloader.DOWNLOAD_STATUS_PAUSED){
										// The record still holds PAUSED after a resume, because
										// forced IN_PROGRESS messages never update it, so RESUMED
										// is sent once, on the first chunk after the wait.
										if (notifyEventsHandler(0, Downloader.DOWNLOAD_STATUS_RESUMED, false)){
											Log.d("Downloader", "Download operation RESUMED!");
										}
									}
								}
									
									//append content to file
									rafile.write(downloadBuffer, 0, bytesRead);
									totalBytesDownloaded = totalBytesDownloaded + bytesRead;
									
									//calculate bytes per second
									downloadBytesForSpeed += bytesRead;
									long currentTime = System.currentTimeMillis();
									
									// Speed is recomputed once more than 80 KB have arrived since
									// the last sample: 90,000 bytes over 600 ms gives 150,000
									// bytes per second.
									if (downloadBytesForSpeed > 80*1024) {
										long usedTimeMS = currentTime - lastDownloadTimeStamp;
										downloadBytesPerSecond = downloadBytesForSpeed * 1000.0f / usedTimeMS; // B/ms - > B/s
										downloadBytesForSpeed = 0;
										lastDownloadTimeStamp = currentTime;
									}
									
									InstallerUtils.setFileDownloadBytes(totalBytesDownloaded);
									
									// Multiplying as long before dividing keeps the product from
									// overflowing an int: 2,500,000 of 5,000,000 bytes gives 50.
									if (lengthKnown) downloadProgress = (int) ((totalBytesDownloaded * 100l) / totalFileSize);
									
							// Sends when the percentage changes or when more than three seconds
							// have passed, and each send restarts the timer.
							if (downloadNewProgress != downloadProgress || currentTime - refreshTime > 3000 /*at least update notification bar every 3 seconds */){
										downloadNewProgress = downloadProgress;
										refreshTime = currentTime;
								notifyEventsHandler(downloadProgress, Downloader.DOWNLOAD_STATUS_IN_PROGRESS, true);
							}

							}//end of while
							downloadComplete = true;
							
							// Without a content length the percentage was never updated, so
							// reaching the end counts as 100.
							downloadFinish(lengthKnown ? downloadProgress : 100);
						} 
						finally {
		        			rafile.close();
		        		}
		        	} 
					finally {
						bis.close();
					}
		        } 
				finally {
		        	is.close();
		        }
	        }
	        catch (Exception ex) {
				// Unforced, so repeated failures report FAILED once until another unforced status
				// is sent.
				if (notifyEventsHandler(0, Downloader.DOWNLOAD_STATUS_FAILED, false)){
					Log.d("Downloader", "Download FAILED!");
				}
	        	Log.d("Downloader", "Download exception in AsyncDownloadOperation...");
	        	ex.printStackTrace();
	        	try {
					// After this pause the outer loop reconnects from the file's new length, so
					// bytes already written are kept.
					Thread.sleep(1*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				//cancelled while failing: end instead of retrying
				if (downloadStatus == Downloader.DOWNLOAD_STATUS_CANCELED) {
					return;
				}
	        }
        }
	}
	
	/**
	 * Sends a forced FINISHED when the run was not cancelled and progress is at least 100. Every
	 * other case, including a stream that ended below 100, sends one unforced CANCELED.
	 */
	private void downloadFinish(int progress){
		downloadProgress = progress;
		if ((downloadStatus != Downloader.DOWNLOAD_STATUS_CANCELED) && (downloadProgress >= 100)){
			if (downloadProgress >= 100){
				notifyEventsHandler(downloadProgress, Downloader.DOWNLOAD_STATUS_FINISHED, true);
			}else{
				//wait to receive more ...
				notifyEventsHandler(downloadProgress, Downloader.DOWNLOAD_STATUS_IN_PROGRESS, true);
			}
		}else{
			if (notifyEventsHandler(0, Downloader.DOWNLOAD_STATUS_CANCELED, false)){
				Log.d("Downloader", "Download CANCELED!");
			}
		}
	}
}
