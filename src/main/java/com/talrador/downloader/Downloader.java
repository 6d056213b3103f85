package com.talrador.downloader;

import android.content.Context;
import android.os.Handler;

//the downloader is implemented as a singleton
public class Downloader {
	//redefining the download status messages
	public static final int DOWNLOAD_STATUS_FINISHED	= 0;
	/**
	 * These values travel as Message.what, so they must stay distinct.
	 */
	public static final int DOWNLOAD_STATUS_IN_PROGRESS	= 1;
	public static final int DOWNLOAD_STATUS_FAILED 		= 2;
	public static final int DOWNLOAD_STATUS_CANCELED	= 3;
	public static final int DOWNLOAD_STATUS_PAUSED 		= 4;
	public static final int DOWNLOAD_STATUS_RESUMED 	= 5;
	
	//this is used only for operations involving lazy loading initialization of the singleton.
	private static Object lockObj = new Object();

	/**
	 * Read and written only under lockObj.
	 */
	private static Downloader instance;
	private Downloader(){
		
	}
	
	public static Downloader getInstance(){
		//blocking code for lazy singleton initialization
		synchronized (lockObj) {
			if(instance == null){
				instance = new Downloader();
			}
			return instance;
		}
	}

	//the usecase is:
	//newDownloadRequest(...) -> AsyncDownloadOperation.startDownload() -> AsyncDownloadOperation.eventsHandler receives the status messages above
	//to stop the operation, just call AsyncDownloadOperation.cancelDownload()
	
	public AsyncDownloadOperation newDownloadRequest(String _fileUrl, String _downloadPath, Handler _eventsHandler, Context _ctx){
		// The operation is returned unstarted; the caller calls startDownload. A null handler
		// means no status messages are sent.
		AsyncDownloadOperation downloadOperation = new AsyncDownloadOperation();
		downloadOperation.eventsHandler 	= _eventsHandler;
		downloadOperation.fileUrl 			= _fileUrl;	
		downloadOperation.downloadPath 		= _downloadPath;
		downloadOperation.holdContext 		= _ctx;
		return downloadOperation;
	}
}
