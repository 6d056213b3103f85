/*
 * Extends the Unity player activity with methods for the game to call: device, memory and network
 * queries, opening URLs, an in-app web dialog, manifest metadata lookups, and handing a split pay
 * code to a separate payment activity. A second group wraps the user-center and pay SDKs. Each
 * operation starts an SDK call and refills the shared gfanResultDatas map with a Result flag and
 * operation-specific keys from U3dGfanConstants. gfanU3dSendMessage then flattens the map to
 * "key=value&key=value" and sends it to the Unity object "U3dGfanReceiverObj" under a
 * per-operation method name. initGfanSDK creates that map, so it has to run before any other SDK
 * operation.
 */
package com.pelbetro.qiaojianghu;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.talrador.installer.InstallerUtils;
import com.mappn.sdk.pay.GfanChargeCallback;
import com.mappn.sdk.pay.GfanConfirmOrderCallback;
import com.mappn.sdk.pay.GfanPay;
import com.mappn.sdk.pay.GfanPayCallback;
import com.mappn.sdk.pay.model.Order;
import com.mappn.sdk.uc.GfanUCCallback;
import com.mappn.sdk.uc.GfanUCenter;
import com.mappn.sdk.uc.User;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.pelbetro.qiaojianghu_wpay.U3dWePaySDK;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class U3dGfanActivity extends UnityPlayerActivity
{
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		
	}
	
	@Override
	public String getPackageCodePath() {
		// When the manifest metadata flag "install_split" is true, callers asking for the code
		// path get the installer's local game-data path instead of the activity's own package code
		// path.
		boolean isWeiduan = InstallerUtils.getMetaBoolByApplication(this, "install_split");
		Log.i("Installer", "getPackageCodePath" + String.valueOf(isWeiduan));
		if (!isWeiduan) {
			return super.getPackageCodePath();
		} else {
			return InstallerUtils.getGameDataLocalPath(this);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	    // These lifecycle hooks only log; no session or analytics call is made here.
	    Log.d("Flurry", "onStartSession!");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	    Log.d("Flurry", "onEndSession!");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

	}

	@Override
	protected void onPause()
	{
		super.onPause();

	}

	// 显示Toast信息
	public void showToast(final String msg) {
		// Posting through handler runs the Toast on the handler's thread, so callers on other
		// threads can use this method.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), msg,
						Toast.LENGTH_SHORT).show();
			}
		});
	}
		
	
	/****************数据统计部分*************************/


	// 统计自定义事件
	// 参数说明：type 事件分类类型，param "A=B&C=D" 方式的描述
	public void flurryCustomEvent(String _type,String _param)
	{
		// An empty parameter string returns before any parsing or logging.
		if ( _param.length() == 0 ) {
			return;
		}

		//分析得到param中的事件参数
		Map<String, String> t_eventParams = new HashMap<String, String>();
		// Pairs without "=" are skipped, and text after a second "=" is dropped; e.g.
		// "a=1&b&c=2=3" gives {a=1, c=2}. A repeated key keeps its last value.
		String[] t_paramPairs     = _param.split("&");
		for(String pair : t_paramPairs){
			String[] t_paramPair = pair.split("=");
			if ( t_paramPair.length < 2 ) {
				continue;
			}
			t_eventParams.put(t_paramPair[0], t_paramPair[1]);
		}
		// The parsed map is only logged; nothing is sent anywhere.
		Log.d("Flurry", "logEvent " + _type + " " + t_eventParams);
	}
	
	public boolean isWeiduan()
	{
		return InstallerUtils.getMetaBoolByApplication(this, "install_split");
	}
	
	// 点开网页
	// 参数说明：URL 字符串，调用系统自己的浏览器
	public boolean OpenURL(String _url) 
	{
		try 
		{
			// Any exception, such as no activity handling the VIEW intent, is logged and turned
			// into a false return.
			Intent browserIntent  = new Intent("android.intent.action.VIEW", Uri.parse( _url ) );
			startActivity(browserIntent); 
			
			return true;
		}
		catch(Exception ex)
		{
			Log.e("MainActivity@OpenURL", ex.getMessage());
		}
		
		return false;
	}
	
	// 内部WebView
	// 参数说明：URL 字符串
	public void showWebView(final String url)
	{
	
		handler.post(new Runnable() 
		{
			 @Override
			public void run()
			 {
				 // The dialog is shown first, then its window is sized to 5/6 of the display and
				 // its content replaced. For example, a 1080x1920 display gives a 900x1600 window.
				 final Dialog dialog = new AlertDialog.Builder(U3dGfanActivity.this).create();
		
		         dialog.show();
		
		         Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		         dialog.getWindow().setLayout( display.getWidth() * 5 / 6 , display.getHeight() * 5/ 6 );
		         
		         
		         LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		         View layout = inflater.inflate( R.layout.webview_info , null );
		         WebView web = (WebView)layout.findViewById(R.id.webview_info_web);
		
		         // Enable javascript.
		         web.getSettings().setJavaScriptEnabled(true);
		         // Load url.
		         web.loadUrl(url);
		         // Prevent other browser. 
		         web.setWebViewClient(new WebViewClient()
		         {
		             // Loading clicked links into the same view keeps navigation inside the dialog
		             // instead of handing it to an external browser.
		             public boolean shouldOverrideUrlLoading(WebView view, String url) 
		             {
		                 view.loadUrl(url);
		                 return true;
		             }
		         });
		
		         dialog.getWindow().setContentView(layout);
		
		         ImageButton closeBtn = (ImageButton) layout.findViewById(R.id.webview_info_close);
		
		         // Any touch event on the button, including the initial press, cancels the dialog
		         // and is consumed.
		         closeBtn.setOnTouchListener   (new View.OnTouchListener() 
				         					  	{
						             				@Override
						             				public boolean onTouch(View v, MotionEvent event) 
									         		{
						                         		dialog.cancel();
						                          		return true;
						             				} 
		         								});
			 }
		});
	
		
	}
	
	public String getCurrNetworkType()
	{
		ConnectivityManager t_connect  = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		if(t_connect == null) return "";
		
		NetworkInfo t_info = t_connect.getActiveNetworkInfo();
		if(t_info==null) return "";
		
		// The result is type and subtype joined by ";", e.g. "MOBILE;LTE". It is "" when there is
		// no connectivity service or no active network.
		return t_info.getTypeName() + ";" + t_info.getSubtypeName();
	}
	
	public String getMachineType()
	{
		String t_model = Build.MODEL;
		if(t_model==null) return "UnknownModel";
		
		return t_model;
	}

	//获取MAC Address 
	public void getMacAddress(){
		String macAddress = "";
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if(wifiManager == null) return;
		
		macAddress = wifiManager.getConnectionInfo().getMacAddress();
		// The address is delivered as a Unity message to "GlobalScripts" rather than returned. No
		// message is sent when the Wi-Fi service is unavailable.
		UnityPlayer.UnitySendMessage("GlobalScripts", "ReturnAndroidMacAddress", macAddress);
	}
	
		//冲值部分
		public void Pay(String payCode)
		{
			Log.e("chinaMM", "Pay::Begin");
			
			// The game's "#"-separated code becomes a string array extra, e.g. "a#b#c" gives
			// ["a","b","c"], and the payment activity reads it.
			String[] unityParam = payCode.split("#");
			Intent intent = new Intent(this, U3dWePaySDK.class);
			intent.putExtra("payCode", unityParam);
			startActivity(intent);
		}
		
    public String getAvailMemSize()
    {
    	Log.d("GFan", "getAvailMemSize::Begin");
    	String memoStr = "";
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (am == null) {
        	Log.d("GFan", "getAvailMemSize::am == null");
            return "";
        }
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        
        Log.d("GFan", "getAvailMemSize::format");
        // availMem is in bytes; Formatter turns it into a readable size such as "1.50 GB".
        return Formatter.formatFileSize(getBaseContext(), mi.availMem);
    }

    // 读取/proc/meminfo的MemTotal行（kB），返回格式化的总内存
    public String getTotalMemSize()
    {
       long initial_memory = 0;  
        
        String file_path = "/proc/meminfo";
         String ram_info = "";
         
         try {
            FileReader fr = new FileReader(file_path);
             BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
            
             ram_info = localBufferedReader.readLine();
             // Only one line is read, and token 1 after whitespace splitting is the kB figure. For
             // example, "MemTotal:  3891364 kB" gives 3891364 * 1024 = 3984756736 bytes.
             initial_memory = Long.valueOf(ram_info.split("\\s+")[1]) * 1024;
 
             localBufferedReader.close();
            
         } catch (IOException e) {
         }
         // If reading throws an IOException, initial_memory stays 0 and a zero size is formatted.
         return Formatter.formatFileSize(getBaseContext(), initial_memory);  
    }
    
    public void getAppInfo()
    {
    	// Package details and manifest metadata are shown in a single Toast instead of being
    	// returned.
    	ApplicationInfo appInfo = getApplicationInfo();
        String packageName = appInfo.packageName;
        String dataDir = appInfo.dataDir;
        String sourceDir = appInfo.publicSourceDir;
        String fileName = getPackageManager().getApplicationLabel(appInfo).toString();	
        String appVersion = getAppVersion();
        String gfanAppKeyId = getAppGfanKey();
        String channelId = getAppChannelId(); 
        showToast("packageName = " + packageName + ",dataDir = " + dataDir + ",fileName = " + fileName +
        		",gfanAppKeyId = " + gfanAppKeyId + ",channelId" + channelId);
    }

   // 返回包的versionName
   public String getAppVersion()
   {
    	 try {
    		   // Returns null when the package lookup fails.
    		   return this.getPackageManager().getPackageInfo(
    				   getPackageName(), 0).versionName;
           } catch (PackageManager.NameNotFoundException e) {
               e.printStackTrace();
           }
    	
    	return null;
   }
   
  
    public String getAppGfanKey()
    {
    	try 
        {  
            ApplicationInfo appInfo = this.getPackageManager()  
                    .getApplicationInfo(getPackageName(),
                                        PackageManager.GET_META_DATA);  
            // Reads the "gfan_pay_appkey" application meta-data entry. toString also turns
            // non-string values, such as numbers, into text.
            return appInfo.metaData.get("gfan_pay_appkey").toString();
        } 
        catch (PackageManager.NameNotFoundException e) 
        {  
            e.printStackTrace();  
        }  
        return null;  
    }
    
    public String getAppChannelId()
    {
    	try 
        {  
            ApplicationInfo appInfo = this.getPackageManager()  
                    .getApplicationInfo(getPackageName(),
                                        PackageManager.GET_META_DATA);  
            // Same lookup as getAppGfanKey, but for the "gfan_cpid" meta-data entry.
            return appInfo.metaData.get("gfan_cpid").toString();
        } 
        catch (PackageManager.NameNotFoundException e) 
        {  
            e.printStackTrace();  
        }  
        return null;  
    }
    
    /**
     * Created when the activity is constructed and bound to that thread's looper; showToast and
     * showWebView post their UI work through it.
     */
    Handler handler = new Handler();
    
	//*****************************************************************************
	//GFAN
	// 用户登录信息
	String gfanUserName;
	/**
	 * gfanUserName and gfanUserUniId hold "" and -1 when nobody is logged in. These fields and
	 * gfanIsLogined are written by the SDK callbacks and by logout.
	 */
	long gfanUserUniId;
	boolean gfanIsLogined;
	/**
	 * Reused by every notification and cleared before each fill, so a message carries only the
	 * keys of its own operation.
	 */
	Map<String,String> gfanResultDatas;
	
	
	private void gfanU3dSendMessage ( String method  , Map<String,String> resultMap)
	{
		// The first pair gets no "&" prefix. Order follows HashMap iteration, not insertion, so
		// {Result=true, UserId=42} may go out in either order. Values are not escaped, and an
		// empty map sends "".
		String sendParam = "";
	    int idx = 0;
	    
	    Set<Map.Entry<String,String>> set = resultMap.entrySet();
	    Iterator<Map.Entry<String,String>> it = set.iterator();
	    
	    while(it.hasNext())
	    {  
	    	Map.Entry<String,String> entry = it.next();
	    	
	    	if(idx == 0)
	        	sendParam += entry.getKey() + "=" + entry.getValue();
	        else
	        	sendParam += "&" + entry.getKey() + "=" + entry.getValue();
	    	idx++;
	    }  
		
		UnityPlayer.UnitySendMessage("U3dGfanReceiverObj", method, sendParam);

	}
	
	// 存储用户登录信息
	private void setUserInfo( String _userName , long _userId)
	{
		gfanUserName  = _userName;
		gfanUserUniId = _userId;
	}
	

	//初始化sdk
	private void initGfanSDK()
	{
		// Resets the login fields and creates the result map that every later operation clears and
		// refills.
		gfanIsLogined = false;
		gfanUserName  = "";
		gfanUserUniId = -1;
		
		gfanResultDatas = new HashMap<String, String>();
		gfanResultDatas.clear();
	    
	    try
	    {
	    	GfanPay pay = GfanPay.getInstance(getApplicationContext()); 
			pay.init();
			// String.valueOf on the boolean constants makes Result the text "true" or "false".
			gfanResultDatas.put(U3dGfanConstants.KEY_RESULT       , String.valueOf(U3dGfanConstants.B_SUCCESS));
		}
		catch (Exception e)
		{
			//处理失败流程
			gfanResultDatas.put(U3dGfanConstants.KEY_RESULT       , String.valueOf(U3dGfanConstants.B_FAILURE));
			Log.d("GfanSdk", "initGfanSDK is failed!!!");
		}
	    
	    // Success or failure of pay.init() is reported under "initSdkNotify" either way.
	    gfanU3dSendMessage("initSdkNotify", gfanResultDatas);
		
	}
	
	
	//关闭sdk
	private void closeGfanSDK()
	{
		gfanResultDatas.clear();
		// Closing makes no SDK call; it only reports success under "closeSdkNotify".
		gfanResultDatas.put(U3dGfanConstants.KEY_RESULT       , String.valueOf(U3dGfanConstants.B_SUCCESS));
		gfanU3dSendMessage("closeSdkNotify", gfanResultDatas);
	}

	
	//gfan登录
	private void startGfanLogin()
	{
		// On success the user is stored and Result, UserName and UserId are sent under
		// "loginNotify". On error the fields reset to "" and -1 and only a failing Result is sent.
		GfanUCenter.login(this, new GfanUCCallback() {
			
			private static final long serialVersionUID = 8082863654145655537L;
			
			@Override
			public void onSuccess(User user, int loginType) 
			{
				
				//处理成功流程
				setUserInfo( user.getUserName(), user.getUid());
				gfanIsLogined = true;
				gfanResultDatas.clear();
				gfanResultDatas.put(U3dGfanConstants.KEY_RESULT       , String.valueOf(U3dGfanConstants.B_SUCCESS));    //是否成功
				gfanResultDatas.put(U3dGfanConstants.KEY_USER_NAME    , user.getUserName());
				gfanResultDatas.put(U3dGfanConstants.KEY_USER_ID      , String.valueOf(user.getUid()));
				gfanU3dSendMessage("loginNotify", gfanResultDatas);
			}
			
			@Override
			public void onError(int loginType) 
			{
				//处理失败流程
				gfanIsLogined = false;
				setUserInfo("", -1);
				gfanResultDatas.clear();
				gfanResultDatas.put(U3dGfanConstants.KEY_RESULT       , String.valueOf(U3dGfanConstants.B_FAILURE));
				gfanU3dSendMessage("loginNotify", gfanResultDatas);
			}
		});
	}
	
	/**
	* 获得用户是否登陆状态。

	* @return true：登录状态，false：未登录状态
	*/
	private boolean isGfanLoined()
	{
		return gfanIsLogined;
	}
	
	/**
	* 判断当前用户是否玩游戏时是以一键登陆方式进入的
	 * @return true:游戏中获得的guest帐户未登陆时为true。false:没有游戏中登陆过，或者是游戏中登陆的帐户不是guest帐户时为false
	*/
	private boolean isGfanGuestLoined()
	{
		return GfanUCenter.isOneKey(this);
	}
	
	/**
	* 返回用户唯一Id。

	* @return 有用户返回用户唯一ID，无用户返回-1
	*/
	private long getGfanUserUniqId()
	{
		return gfanUserUniId;
	}
	/**
	* 获取当前用户登录的用户名

	* @return 有用户返回用户名，无用户返回""
	*/
	private String getGfanUserName()
	{
		return gfanUserName;
	}
	//gfan注册
	private void startGfanRegister()
	{
		GfanUCenter.regist(this, new GfanUCCallback() {
			
			private static final long serialVersionUID = 6967267290737180773L;

			@Override
			public void onSuccess(User user, int loginType) {
				//注册/登录成功
				gfanResultDatas.clear();
				gfanResultDatas.put(U3dGfanConstants.KEY_RESULT       , String.valueOf(U3dGfanConstants.B_SUCCESS));    //是否成功
							
				// Only loginType 0 stores the user and adds Gui=100. Other types report success
				// without Gui and leave the stored login state unchanged.
				if(loginType == 0)
				{
					setUserInfo( user.getUserName(), user.getUid());
					gfanIsLogined = true;
					gfanResultDatas.put(U3dGfanConstants.KEY_GUI          , String.valueOf(U3dGfanConstants.GUI_LOGIN));		
				}
				
				gfanU3dSendMessage("registerNotify", gfanResultDatas);
				
			}

			@Override
			public void onError(int loginType) {
				//注册/登录失败
				gfanIsLogined = false;
				setUserInfo("", -1);
				
				gfanResultDatas.clear();
				gfanResultDatas.put(U3dGfanConstants.KEY_RESULT       , String.valueOf(U3dGfanConstants.B_FAILURE));
				
				gfanU3dSendMessage("registerNotify", gfanResultDatas);
			}
		});
	}
	
	//修改用户资料
	private void startModfiyUserInfo()
	{
		GfanUCenter.modfiy(this,new GfanUCCallback() {

			@Override
			public void onSuccess(User user, int returnType) 
			{	
				//依据type判断登录注册页操作
				//修改资料完成
				gfanResultDatas.clear();
				gfanResultDatas.put(U3dGfanConstants.KEY_RESULT        , String.valueOf(U3dGfanConstants.B_SUCCESS));
				
				// Only returnType 2 adds Gui=102. The name and id are sent in every success case,
				// but the stored login fields are not updated.
				if(2 == returnType)
				{
					gfanResultDatas.put(U3dGfanConstants.KEY_GUI       , String.valueOf(U3dGfanConstants.GUI_MODIFY));
				}
				
				gfanResultDatas.put(U3dGfanConstants.KEY_USER_NAME    , user.getUserName());
				gfanResultDatas.put(U3dGfanConstants.KEY_USER_ID      , String.valueOf(user.getUid()));
				gfanU3dSendMessage("modifyUserInfoNotify", gfanResultDatas);
			}

			@Override
			public void onError(int returnType) {
				
				gfanResultDatas.clear();
				gfanResultDatas.put(U3dGfanConstants.KEY_RESULT       , String.valueOf(U3dGfanConstants.B_FAILURE));
				
				gfanU3dSendMessage("modifyUserInfoNotify", gfanResultDatas);
			}
				
		});
	}
	//登出
	private void startGfanLogout()
	{
		// State is reset and success reported right after the logout call, not from a callback.
		GfanUCenter.logout(this);
		gfanIsLogined = false;
		setUserInfo("", -1);
		gfanResultDatas.clear();
		gfanResultDatas.put(U3dGfanConstants.KEY_RESULT       , String.valueOf(U3dGfanConstants.B_SUCCESS));
		gfanU3dSendMessage("logoutNotify", gfanResultDatas);
	}

	//支付
	private void startGfanPay( String orderId  , String productName , String payDescription , int gfanPayVal  )
	{
		// The SDK builds the order from the game's id, name, description and amount. The success
		// message echoes the order back, with money as text.
		Order order = new Order(orderId, productName, payDescription, gfanPayVal);
		GfanPay.getInstance(getApplicationContext()).pay(order,
				new GfanPayCallback() {
					@Override
					public void onSuccess(User user, Order order) {

						gfanResultDatas.clear();
					    gfanResultDatas.put(U3dGfanConstants.KEY_RESULT       , String.valueOf(U3dGfanConstants.B_SUCCESS));
					    gfanResultDatas.put(U3dGfanConstants.KEY_ORDER_ID     , order.getOrderId());
					    gfanResultDatas.put(U3dGfanConstants.KEY_PAY_NAME     , order.getPayName());
					    gfanResultDatas.put(U3dGfanConstants.KEY_PAY_DESCRIPTION , order.getPayDesc());
					    gfanResultDatas.put(U3dGfanConstants.KEY_PAY_MONEY    , String.valueOf(order.getMoney()));
					    gfanU3dSendMessage("paymentNotify", gfanResultDatas);
					}

					@Override
					public void onError(User user) {

						gfanResultDatas.clear();
						gfanResultDatas.put(U3dGfanConstants.KEY_RESULT       , String.valueOf(U3dGfanConstants.B_FAILURE));
						if(user != null)
						{
							// Gui=103 is added only when the error callback receives a user
							// object.
							gfanResultDatas.put(U3dGfanConstants.KEY_GUI          , String.valueOf(U3dGfanConstants.GUI_PAYMENT));
						}
					    gfanU3dSendMessage("paymentNotify", gfanResultDatas);
					}
				});
	}						
			
		//检测充值是否有遗漏
		private void startGfanGetLeakedOrders()
		{
			// Asks the pay SDK whether an order is pending confirmation; one found is reported to the
			// game as paid, the absence of one as a failure result, both under "paymentNotify".
			GfanPay.getInstance(getApplicationContext()).confirmPay(
					new GfanConfirmOrderCallback() {
						@Override
						public void onExist(Order order) {

							gfanResultDatas.clear();
						    gfanResultDatas.put(U3dGfanConstants.KEY_RESULT       , String.valueOf(U3dGfanConstants.B_SUCCESS));
						    gfanResultDatas.put(U3dGfanConstants.KEY_ORDER_ID     , order.getOrderId());
						    gfanU3dSendMessage("paymentNotify", gfanResultDatas);
						}
							
						@Override
						public void onNotExist() {
							gfanResultDatas.clear();
						    gfanResultDatas.put(U3dGfanConstants.KEY_RESULT       , String.valueOf(U3dGfanConstants.B_FAILURE));
						    gfanU3dSendMessage("paymentNotify", gfanResultDatas);
						}
					});
		}
	
	//G-FanSDK充值
	private void startGfanRecharge()
	{
		// The charge result goes to "rechargeNotify"; on error, Gui=104 is added only when a user
		// object is present.
		GfanPay.getInstance(getApplicationContext()).charge(
				new GfanChargeCallback() {
					@Override
					public void onSuccess(User user) {

						gfanResultDatas.clear();
					    gfanResultDatas.put(U3dGfanConstants.KEY_RESULT       , String.valueOf(U3dGfanConstants.B_SUCCESS));
					    gfanU3dSendMessage("rechargeNotify", gfanResultDatas);
					}
						
					@Override
					public void onError(User user) {
		
						gfanResultDatas.clear();
						gfanResultDatas.put(U3dGfanConstants.KEY_RESULT       , String.valueOf(U3dGfanConstants.B_FAILURE));

						if(user != null)
						{
							gfanResultDatas.put(U3dGfanConstants.KEY_GUI          , String.valueOf(U3dGfanConstants.GUI_RECHARGE));		
						}

					    gfanU3dSendMessage("rechargeNotify", gfanResultDatas);
					}
				});
	
	}
	
}
