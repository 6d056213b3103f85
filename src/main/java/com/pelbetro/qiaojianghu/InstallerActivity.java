package com.pelbetro.qiaojianghu;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.talrador.downloader.DownloadService;
import com.talrador.downloader.Downloader;
import com.talrador.installer.InstallerBaseActivity;
import com.talrador.installer.InstallerUtils;
import com.mappn.tool.nolib.lcs.core.ScriptUtil;
import com.mappn.tool.nolib.lcs.io.CompactIndexesCopy;
import com.mappn.tool.nolib.lcs.io.RandomAccessFileCopy;
import com.mappn.tool.nolib.lcs.io.RandomAccessFileOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Installer screen shown while game data downloads. It forwards download callbacks to the UI
 * thread through uiEventsHandler and runs a small tap-the-head mini game while the user waits.
 */
public class InstallerActivity extends InstallerBaseActivity implements Handler.Callback,ViewSwitcher.ViewFactory
{
	private static final String LOG_TAG = "InstallerActivity";

	private ProgressBar progressBar;
	private TextView msgTxtView;
	private Handler uiEventsHandler;
	/**
	 * Static, so the player outlives a single instance; playMusic and stopMusic use null as the
	 * "not playing" marker.
	 */
	private static MediaPlayer music;
	private static Boolean isMusicPlay = false;
	private ImageSwitcher is;
	Drawable drawable1;
	Drawable drawable2;
	Drawable drawable3;

	long mDownloadTimer = 0 ;
	long mDownloadBytes = 0 ;
	private TextView playbtn_text;
	private ImageView forgeSplashImageView;

	public void HiddenSplash()
	{
		if( forgeSplashImageView != null)
		{
			forgeSplashImageView.setVisibility(View.GONE);
		}

		
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		 // The crash handler is initialised right after super.onCreate, so failures later in
		 // onCreate are already covered.
		 super.onCreate(savedInstanceState);
		 
		 CrashHandler crashHandler = CrashHandler.getInstance();
		 crashHandler.init(this);
         this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
         
      // 全屏并且不显示程序的标题栏
         getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,

                 WindowManager.LayoutParams.FLAG_FULLSCREEN);

         // requestWindowFeature only takes effect before the content view is set, so it has to
         // stay in onCreate ahead of any setContentView.
         requestWindowFeature(Window.FEATURE_NO_TITLE); 
         
         Log.e("chinaMM", "qiaojianghu_InstallerActivity"); 
         setContentView(R.layout.installer_main);
         initInstallerView();
	}
	
	
	/**
	 * Builds the installer UI and picks the start path from the "completed" extra: "yes" means the
	 * data is already complete, "no" or a running DownloadService means resume the download, and
	 * anything else checks for updates first.
	 */
	protected void initInstallerView() {
		boolean split =InstallerUtils.getMetaBoolByApplication(this,"install_split");
		if(split)
		{
			 is = (ImageSwitcher)findViewById(R.id.imageSwitcher1);  
		        // 设置ViewFactory的ViewFactory事件  
		        is.setFactory(this);
		        
		        // 设置要显示图像的切换效果  
		        is.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));  
		        is.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
		     // 通过资源得到你的图片  
		     drawable1= getResources().getDrawable(R.drawable.installer_background1); 
		     drawable2 = getResources().getDrawable(R.drawable.installer_background2); 
		     drawable3 = getResources().getDrawable(R.drawable.installer_background3); 
		     
		     is.setImageDrawable(drawable1); 
		     
		     // Every 5 s after a 5 s delay, the task posts message 100, which swaps the
		     // background. This runs only in split mode, where the switcher and drawables exist.
		     timer.schedule(task, 5000, 5000); 
		}
	

		// The handler is created before the completed or download branches below, because those
		// post messages through it.
		if(uiEventsHandler == null)
		{
			uiEventsHandler = new Handler(this);
		}
	
	
		forgeSplashImageView = (ImageView)findViewById(R.id.imagesplash);		
		progressBar = (ProgressBar)findViewById(R.id.installerProgressBar);
		if(progressBar == null) Log.e("Installer", "Installer layout ERROR! progressBar is NULL");
		msgTxtView = (TextView)findViewById(R.id.installerPercent);
		if(msgTxtView == null) Log.e("Installer", "Installer layout ERROR! msgTxtView is NULL");
		
		playbtn_text = (TextView)findViewById(R.id.playbtn_text);
		
		// getStringExtra may return null. Calling equals on the literal keeps that null from
		// throwing.
		if("yes".equals(getIntent().getStringExtra("completed")))
		{
			Log.d("Installer", "extra completed:yes");
			onDownloadFinished();
		}
		else if("no".equals(getIntent().getStringExtra("completed")) || DownloadService.Instance != null){
			Log.d("Installer", "extra completed:no");
			startDownLoadService();
		} else {
			Log.d("Installer", "extra completed:none");
			checkUpdate();
		}
		
		setLockPatternEnabled(false);
	}

	@Override
	public void setContentView(View v, ViewGroup.LayoutParams params) {
		super.setContentView(v, params);
	}

	@Override
	public void setContentView(int id) {
		super.setContentView(id);
	}

	@Override
	public void setContentView(View v) {
		super.setContentView(v);
	}

	public void setLockPatternEnabled(boolean enabled) {
		setBoolean( android.provider.Settings.System.LOCK_PATTERN_ENABLED,
				enabled);
	}

	private void setBoolean(String systemSettingKey, boolean enabled) {
		android.provider.Settings.System
				.putInt(getContentResolver(), systemSettingKey, enabled ? 1 : 0);
	}
	

	
	
	private void playMusic() {
		if(music != null) return;
		music= MediaPlayer.create(this,R.raw.player);
		music.setLooping(true);
		music.start();	
		isMusicPlay = true;
	}
	
	private void stopMusic() {
		if(music != null) {
			music.stop();
			music.release();
			music = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopMusic();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopMusic();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both timers are cancelled so their threads stop posting messages to a destroyed
		// activity.
		task.cancel(); 
		timer.cancel();
		stopMusic();
		gameTimer.cancel();
	    // Detaches the service from this activity's handler so the service stops sending progress
	    // here after destroy.
	    if(DownloadService.Instance != null){
	    	DownloadService.Instance.activityUIHandler = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			InstallerUtils.popupAskDlg(this, R.string.installer_quit_ask, 
					new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int id) {
							quit();
						}
					}, 
					null);
			return true;
		}else
		{
			return super.onKeyDown(keyCode, event);
		}
		
		
	}

	@Override
	protected void onStartDownload() {
	  // Pushes the current progress immediately, so the bar is correct before the service sends
	  // its next update.
	  if (DownloadService.Instance != null) {
		  onDownloadProgressUpdated(
				  DownloadService.Instance.getProgress());
		  if(DownloadService.Instance!=null)  DownloadService.Instance.activityUIHandler = uiEventsHandler;
		
	  }
	  HiddenSplash();
	  playMusic();
	  initShootGame();
	}

	@Override
	protected void onDownloadFinished() {
		// Download callbacks can arrive off the UI thread. Work goes through the handler, which
		// handles DOWNLOAD_STATUS_FINISHED as save version then start the game.
		Message newMsg = Message.obtain();
		newMsg.what = Downloader.DOWNLOAD_STATUS_FINISHED;
        uiEventsHandler.sendMessage(newMsg);
        stopMusic();
	}

	@Override
	protected void onDownloadProgressUpdated(int newProgressValue) {
		Message newMsg = Message.obtain();
		newMsg.arg1 = newProgressValue;
		newMsg.what = Downloader.DOWNLOAD_STATUS_IN_PROGRESS;
        uiEventsHandler.sendMessage(newMsg);
	}

	@Override
	protected void onStartEnterGame() {
		Message newMsg = Message.obtain();
		newMsg.what = 101;
        uiEventsHandler.sendMessage(newMsg);
        stopMusic();
	}

	@Override
	protected void onGameCanStart() {
		Log.i("InstallerActivity","onGameCanStart");
		
		// A back file plus a diff file means an incremental update. The two are merged into the
		// game data file, and both are deleted afterwards.
		final File back = new File(InstallerUtils.getGameDataBackLocalPath(this));
		final File diff = new File(InstallerUtils.getGameDataDiffLocalPath(this));

		if (back.exists() && diff.exists()) {
			progressBar.setProgress(100);
			msgTxtView.setText(getString(R.string.installer_diff_compose));
			// 合成较慢，放在后台线程，完成后回到UI线程进入游戏
			new Thread() { public void run() {
				boolean composed = ComposeDiffBackFile(back, diff, new File(
					InstallerUtils.getGameDataLocalPath(InstallerActivity.this)));
				back.delete();
				diff.delete();
				// 合成失败时只显示错误对话框，不进入游戏
				if (!composed) return;
				runOnUiThread(new Runnable() { public void run() {
					InstallerActivity.super.onGameCanStart();
				}});
			}}.start();
			return;
		}	

		super.onGameCanStart();

		
	}

	/**
	 * Rebuilds newFile from localFile (old data) and diffFile. The diff carries both a script and
	 * data. Any exception shows the diff error dialog, whose button closes the installer, and
	 * returns false so the game is not started on the broken file.
	 */
	private boolean ComposeDiffBackFile(File localFile, File diffFile, File newFile) {
		Log.i("InstallerActivity","ComposeDiffBackFile Begin");
		try {
			InputStream mergeIn = new FileInputStream(diffFile);
			try {
				ByteArrayOutputStream scriptOut = new ByteArrayOutputStream();
				try {
					ScriptUtil scriptUtil = new ScriptUtil();
					scriptUtil.extractScriptFromMergeData(mergeIn, scriptOut);
					byte[] diffScript = scriptOut.toByteArray();
					String script = new String(diffScript, "UTF-8");
					RandomAccessFileOutputStream out = new RandomAccessFileOutputStream(newFile);

					// Truncates the target first, so leftover bytes from an older, longer file
					// cannot remain after the merged output.
					out.setLength(0);
					RandomAccessFileCopy localRac = new RandomAccessFileCopy(localFile);
					RandomAccessFileCopy diffRac = new RandomAccessFileCopy(diffFile);
					// Diff data is read through CompactIndexesCopy with an offset of script length
					// + 1. The last argument is element [3] of the length computation for the old
					// file.
					scriptUtil.execute(localRac, new CompactIndexesCopy(diffRac, diffScript.length +1), 
					           script, out, 0, 
					           scriptUtil.getLength(script, (int) localFile.length(), Integer.MAX_VALUE)[3]);

					localRac.close();
					diffRac.close();
					out.close();
				} finally {
					scriptOut.close();
				}
			} finally {
				mergeIn.close();
			}
		} catch (Exception e) {
			runOnUiThread(new Runnable() { public void run() {
				ShowQuiDialog(R.string.installer_diff_error);
			}});
			return false;
		}
		
		Log.i("InstallerActivity","ComposeDiffBackFile End");
		return true;
	}
	


	@Override
	public boolean handleMessage(Message msg) {
		// Message codes: the download statuses (progress carries the percent in arg1), 100
		// background swap, 101 enter game, 104 finish.
		switch(msg.what){
		case Downloader.DOWNLOAD_STATUS_IN_PROGRESS:
			StringBuffer sb = new StringBuffer();
			sb.append("(").append(getString(R.string.installer_complete)).append(" ").append(msg.arg1).append("%");
			//剩余下载时间的计算
			if(DownloadService.Instance!=null && DownloadService.Instance.asyncDownload!=null
					&& DownloadService.Instance.asyncDownload.getDownloadBytesPerSecond()!=0)
			{
				// Remaining seconds = bytes left / bytes per second. The enclosing check makes
				// sure the rate is non-zero before dividing.
				float leftTotalSecond = (InstallerUtils.getFileTotalBytes()-InstallerUtils.getFileDownloadBytes())/DownloadService.Instance.asyncDownload.getDownloadBytesPerSecond();
				float speed = 0;
				//下载速度计算（暂停时为0）
				if(InstallerUtils.isNetworkAvail(this) && DownloadService.Instance.asyncDownload.getDownloadStatus()!=Downloader.DOWNLOAD_STATUS_PAUSED)
				{
					// Bytes per second / 1024 gives KB/s. Speed stays 0 while offline or paused.
					speed = DownloadService.Instance.asyncDownload.getDownloadBytesPerSecond()/1024;
				}
				sb.append("  ").append(getString(R.string.installer_download_speed)).append(InstallerUtils.getFloatStr(speed,2)).append("KB/S  ").append(getString(R.string.installer_leftdownloadTime));
				// Splits seconds into h/m/s, e.g. 3725 s becomes 1 h, 2 min, 5 s. Zero parts are
				// left out of the text.
				int leftHour = (int)leftTotalSecond/3600;
				int leftMinute = ((int)leftTotalSecond-leftHour*60*60)/60;
				int leftSecond = (int)leftTotalSecond-leftHour*60*60-leftMinute*60;
				if(leftHour>0)
				{
					sb.append(leftHour).append(getString(R.string.installer_hours));
				}
				if(leftMinute>0)
				{
					sb.append(leftMinute).append(getString(R.string.installer_minutes));
				}
				if(leftSecond>0)
				{
					sb.append(leftSecond).append(getString(R.string.installer_seconds));
				}
			}
			sb.append(")");
			progressBar.setProgress(msg.arg1);
			msgTxtView.setText(sb.toString());
			refreshPlayBtnText();
			break;
			
		case Downloader.DOWNLOAD_STATUS_FINISHED:
			saveAppVersion(InstallerUtils.getServerVersion());
			onGameCanStart();
			break;
		case 100:
			    randomSetBackground();
			break;
		
		case 101:
			onGameCanStart();
			break;
		case 104:
			finish();
			break;
			
		case Downloader.DOWNLOAD_STATUS_FAILED:
			if(!InstallerUtils.isNetworkAvail(this)){
				refreshPlayBtnText();
			}
			break;
		}
		// Returning false leaves the message marked unhandled by this callback.
		return false;
	}

	Timer timer = new Timer();
	int mCurrPicId = 0 ;
	public void  randomSetBackground()
	{
		
		TextView textlbl = (TextView)findViewById(R.id.installerDesc);
		Random tRand = new Random();
		
		int picid ;
		
		// 随机选择一张与当前不同的背景图（1~3）
		while(true)
		{
	    	// Picks a background from 1 to 3 that differs from the current one. mCurrPicId starts
	    	// at 0, so the first pick always succeeds.
	    	picid = tRand.nextInt(3) + 1;
	    	if(picid != mCurrPicId)
	    		{
	    		mCurrPicId = picid;
	    		break;
	    		}
			
		}
				
    	switch(picid)
    	{
    	case 1:
    		is.setImageDrawable(drawable1);
    		textlbl.setText(R.string.installer_game_desc1);
    		break;
    	case 2:
    		is.setImageDrawable(drawable2);
    		textlbl.setText(R.string.installer_game_desc2);
    		break;
    	case 3:
    		is.setImageDrawable(drawable3);
    		textlbl.setText(R.string.installer_game_desc3);
    		break;
    	}
    	
	}
	
	/**
	 * Runs on the Timer thread, so it only posts message 100 and leaves the view change to the UI
	 * thread.
	 */
	TimerTask task = new TimerTask() { 

		public void run() { 

		Message newMsg = Message.obtain();
		newMsg.what = 100;
        uiEventsHandler.sendMessage(newMsg);

		} 

		}; 
		
		
	private void quit(){
		Log.i("Installer","quit");
		finish();
		// Finishes the activity first. The download is cancelled and the service stopped only when
		// a download object exists.
		if(DownloadService.Instance == null) return;
		if(DownloadService.Instance != null && DownloadService.Instance.asyncDownload!= null){
			DownloadService.Instance.asyncDownload.cancelDownload();
			stopService(new Intent(this, DownloadService.class));
		}
	}

	public void onClickPlay(View vw){
		Log.i("Installer","onClickPlay");
		// Without a running service and download there is nothing to pause or resume.
		if(DownloadService.Instance == null || DownloadService.Instance.asyncDownload == null) return;
		ImageView imageView = (ImageView)vw;
		if(DownloadService.Instance.asyncDownload.getDownloadStatus() == Downloader.DOWNLOAD_STATUS_PAUSED){
			DownloadService.Instance.asyncDownload.resumeDownload();
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.pause));
		}else{
			DownloadService.Instance.asyncDownload.pauseDownload();
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.resume));
		}
		refreshPlayBtnText();
	}
	private void refreshPlayBtnText(){
		if(!InstallerUtils.isNetworkAvail(this))
		{
			playbtn_text.setText(R.string.installer_network_error);
			playbtn_text.setTextColor(getResources().getColor(R.color.playbtn_prompt_red));
			return;
		}
		if(DownloadService.Instance == null) 
			
			return;
		
		if(DownloadService.Instance.asyncDownload.getDownloadStatus() == Downloader.DOWNLOAD_STATUS_IN_PROGRESS){
			playbtn_text.setText(R.string.installer_downloading);
			playbtn_text.setTextColor(getResources().getColor(R.color.playbtn_prompt_white));
		}else{
			playbtn_text.setText(R.string.installer_stop_download);
			playbtn_text.setTextColor(getResources().getColor(R.color.playbtn_prompt_red));
		}
	}

	@Override
	public View makeView() {
        ImageView i = new ImageView(this);  
        // Opaque black fills the area behind scaled images while the switcher fades between them.
        i.setBackgroundColor(Color.BLACK);  
        i.setScaleType(ImageView.ScaleType.FIT_XY);  
        i.setLayoutParams(new FrameLayout.LayoutParams(  
               FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));  
       
        return i;  
	}
	
	ImageView mShootHead = null;
	ImageView mShootBullet = null;
	/**
	 * Game tick in seconds. The timer period is 1000 × 0.1 = 100 ms, and mTimer advances by the
	 * same amount each tick.
	 */
	static final float GameInterval = 0.1f;
	int mGameStatus = 0;
	float mTimer = 0.0f;
	int mScreenWidth;
	int mScreenHeight;
	static final float ShowShootHeadAniTime = 0.3f;
	static final float ShowTime = 2.0f;
	Random mRand = new Random();
	Handler handler = new Handler();  
	Rect mHeadRect = new Rect();
	Rect mBulletRect = new Rect();
	Timer gameTimer = new Timer();
	ImageView mPauseBtn;
	
	private void initShootGame()
	{
		// mShootHead doubles as an "already started" flag, so repeated onStartDownload calls
		// schedule only one game timer.
		if(mShootHead != null ) return;
		mShootHead = (ImageView)findViewById(R.id.shoot_head_snap);
		mShootBullet = (ImageView)findViewById(R.id.shoot_bullet);
		mPauseBtn = (ImageView)findViewById(R.id.playbtn);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;

		
		gameTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// gameTimer fires on its own thread. Posting to handler, created on the UI thread,
				// keeps view changes on the UI thread.
				handler.post(new Runnable() {
					public void run() {
						shootGameRun();
					}
				});
			}
		 }, 0, (int)(1000*GameInterval));

		View v = findViewById(R.id.shoot_bullet_background);	
		v.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showBullet(event);
				return false;
			}
		});
	}
	
	/**
	 * Status 0 toggles the head every 2 s. Status 1 (hit) hides the head and bullet after 1 s.
	 * Status 2 (miss) hides the head after 0.5 s. Both 1 and 2 return to 0.
	 */
	private void shootGameRun()
	{
		switch(mGameStatus)
		{
		case 0: //wait for start
			mTimer += GameInterval;
			if(mTimer > ShowTime)
			{
				if(mShootHead.getVisibility() == View.VISIBLE )
				{
					hideShootHead();
				}else if(mShootHead.getVisibility() == View.GONE)
				{
					showShootHead();
				}
				mTimer = 0.0f;
				if(mShootBullet.getVisibility() == View.VISIBLE)
				{
					mShootBullet.setVisibility(View.GONE);
				}
			}
			break;
		case 1: //head die 
			mTimer += GameInterval;
			if(mTimer > 1.0f)
			{
				mShootHead.setVisibility(View.GONE);
				mShootBullet.setVisibility(View.GONE);
				mTimer = 0.0f;
				mGameStatus = 0;
			}
			break;
		case 2: //head miss
			mTimer += GameInterval;
			if(mTimer > 0.5f)
			{
				mShootHead.setVisibility(View.GONE);
				mTimer = 0.0f;
				mGameStatus = 0;
			}
			break;
		}
	
	}
	private void showShootHead()
	{
		mShootHead.setVisibility(View.VISIBLE);
		int height = mShootHead.getDrawable().getMinimumHeight();
		int width = mShootHead.getDrawable().getMinimumWidth();
		// nextInt needs a positive bound, so the screen must be wider than the head drawable. The
		// head is kept fully on-screen horizontally.
		int posX = mRand.nextInt(mScreenWidth-width);
		// The head appears in the top 70% of the screen height only.
		int posY = mRand.nextInt((int)(mScreenHeight*0.7f));
		AbsoluteLayout.LayoutParams   layoutParams = new  
				AbsoluteLayout.LayoutParams(width, height, posX, posY);
		mShootHead.setLayoutParams(layoutParams);
		
		// The hit rectangle mirrors the absolute layout position used for the bullet test in
		// showBullet.
		mHeadRect.set(posX,posY,posX+width,posY+height);
		
		AnimationSet animationSet =  new  AnimationSet( true );
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, 
				Animation.RELATIVE_TO_SELF, .3f, Animation.RELATIVE_TO_SELF, 1.0f);
		animationSet.addAnimation(scaleAnimation);
		animationSet.setDuration((long)(ShowShootHeadAniTime*1000));
		mShootHead.startAnimation(animationSet);
	}
	
	public void hideShootHead()
	{
		mGameStatus = 2;
		AnimationSet animationSet =  new  AnimationSet( true );
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, 
				Animation.RELATIVE_TO_SELF, .2f, Animation.RELATIVE_TO_SELF, 1.0f);
		animationSet.addAnimation(scaleAnimation);
		animationSet.setDuration((long)(ShowShootHeadAniTime*1000));
		mShootHead.startAnimation(animationSet);
	}
	public void showBullet(MotionEvent event)
	{
		// Taps count only while waiting (status 0), not during the hit or miss timeouts.
		if(mGameStatus != 0) return;
		
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        	//show bullet
        	mShootBullet.setVisibility(View.VISIBLE);
    		int height = mShootBullet.getDrawable().getMinimumHeight();
    		int width = mShootBullet.getDrawable().getMinimumWidth();
    		// Centres the bullet on the raw screen touch point.
    		int posX = (int) event.getRawX()-width/2;
    		int posY = (int) event.getRawY()-height/2;
    		AbsoluteLayout.LayoutParams   layoutParams = new  
    				AbsoluteLayout.LayoutParams(width, height, posX, posY);
    		mShootBullet.setLayoutParams(layoutParams);
    		mBulletRect.set(posX, posY, posX + width, posY + height);
    		
    		{ 
    			//check intersect pause btn and bullet
    			height = mPauseBtn.getDrawable().getMinimumHeight();
    			width = mPauseBtn.getDrawable().getMinimumWidth();
    			Rect pauseRect = new Rect();
    			// The pause button is assumed to sit in the bottom-right corner at its drawable
    			// size.
    			pauseRect.set(mScreenWidth-width,mScreenHeight-height, mScreenWidth, mScreenHeight);
    			// Rect.intersect also shrinks mBulletRect to the overlap when it returns true. A
    			// tap on the pause button hides the bullet and counts as no shot.
    			if(mBulletRect.intersect(pauseRect))
    			{
    				mShootBullet.setVisibility(View.GONE);
    				return ;
    			}
    		}

    		{   //check intersect bullet and head
    			// On a hit, the head pulses to 110% for 200 ms and the state moves to 1, which
    			// resets after 1 s.
    			if(mShootHead.getVisibility() == View.VISIBLE && mBulletRect.intersect(mHeadRect))
    			{
    				AnimationSet animationSet =  new  AnimationSet( true );
    				ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, 
    						Animation.RELATIVE_TO_SELF, .1f, Animation.RELATIVE_TO_SELF, .1f);
    				animationSet.addAnimation(scaleAnimation);
    				animationSet.setDuration(200);
    				mShootHead.startAnimation(animationSet);
    				mGameStatus = 1;
    				mTimer = 0.0f;
    			}
    			
    		}
        }
	}
}
