/*
 * Bridges Unity game code to the Xiaomi game-center SDK. Unity calls the public static methods,
 * and each one posts its SDK work onto the UI thread of UnityPlayer.currentActivity. SDK listeners
 * return the results, and unityMsgCallback wraps each one in a JSON envelope of CallbackMethod,
 * ErrorCode and Data before sending it to a single Unity object method. miInitSDK hands the app
 * settings to MiCommplatform.Init, while login, logout and payment go through
 * MiCommplatform.getInstance().
 */
package com.pelbetro.qiaojianghu_mi;

import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;
import com.xiaomi.gamecenter.sdk.entry.MiGameType;
import com.xiaomi.gamecenter.sdk.entry.PayMode;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;

import org.json.JSONObject;

public class U3dMiSDK
{
	private static final String TAG = "U3dMiSDK";
	/**
	 * Builds the envelope {CallbackMethod, ErrorCode, Data}; when data is null, Android's org.json
	 * put removes the Data key instead of storing null. Any failure, including one while sending,
	 * is caught and only printed, so Unity then receives nothing.
	 */
	static void unityMsgCallback( String callbackMethod,int code,Object data )
	{
		try {
			JSONObject jobj = new JSONObject();
	        jobj.put( "CallbackMethod", callbackMethod );
	        jobj.put( "ErrorCode", code );
            jobj.put( "Data", data );
            miU3dSendMessage(jobj.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
	}
	
	private static void miU3dSendMessage( final String json )
    {
		Log.d("MiSDK","send message to Unity3D, message data=" + json);
        // Every result goes to the one Unity method OnSDKCallback on the object
        // U3dMiSdkCallbackObj, so the Unity side must route by the CallbackMethod field.
        UnityPlayer.UnitySendMessage( "U3dMiSdkCallbackObj", "OnSDKCallback", json );
    }
	
	public static void miInitSDK( int appId,String appKey,int screenOrientation)
	{
		final MiAppInfo appInfo = new MiAppInfo();
		appInfo.setAppId(appId);  
		appInfo.setAppKey(appKey);  
		appInfo.setAppType(MiGameType.online);
		appInfo.setPayMode(PayMode.custom);
		// 0 selects horizontal and 1 vertical; any other value leaves the orientation unset on
		// MiAppInfo.
		if( 0 == screenOrientation )
		{
			appInfo.setOrientation(ScreenOrientation.horizontal);
		}
		else if( 1 == screenOrientation )
		{
			appInfo.setOrientation(ScreenOrientation.vertical);
		}
		
		UnityPlayer.currentActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				MiCommplatform.Init( UnityPlayer.currentActivity, appInfo);
			    // OnInitSDK reports code 0 as soon as Init returns, without checking any outcome.
			    unityMsgCallback( "OnInitSDK", 0, null );
			}
		} );
	}
	
	public static void miCloseSDK()
	{
		UnityPlayer.currentActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
			    // Only tells Unity that the SDK is closed; no Xiaomi SDK call is made.
			    unityMsgCallback( "OnCloseSDK", 0, null );
			}
		} );
	}
	
	public static void miLogin()
	{
		UnityPlayer.currentActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				MiCommplatform.getInstance().miLogin( UnityPlayer.currentActivity,new OnLoginProcessListener() {
					public void finishLoginProcess( int code,MiAccountInfo userInfo)
					{
						// Xiaomi SDK login result codes
						switch (code) {
							case 0:
								Log.d( TAG, "登陆成功" );
								break;
							case -12:
								Log.w( TAG, "取消登录" );
								break;
							case -18006:
								Log.w( TAG, "登录操作正在进行中" );
								break;
							case -102:
								Log.w( TAG, "登陆失败" );
								break;
							default:
								break;
							}
						// The switch above only logs; every code, including ones it does not list,
						// is forwarded to Unity unchanged as ErrorCode.
						try {
				        	JSONObject jobj = null;
				        	// a failed login hands no account; Data is then null
				        	if (userInfo != null) {
				        		jobj = new JSONObject();
						        // The uid is sent as a string, so a uid of 42 reaches Unity as
						        // "42".
						        jobj.put( "UserId", String.valueOf( userInfo.getUid() ) );
						        jobj.put( "SessionId", userInfo.getSessionId() );
						        jobj.put( "NickName", userInfo.getNikename() );
				        	}
					        unityMsgCallback( "OnLogin", code, jobj );
				        } catch (Exception e) {
							Log.e(TAG, e.getMessage(), e);
						}
					}
				});
			}
		} );
	}
	
	public static void miLogout()
	{
		UnityPlayer.currentActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				// Only -104, -103 and -18006 are logged; whatever the code, Unity receives it
				// unchanged in OnLogout with no Data.
				MiCommplatform.getInstance().miLogout( new OnLoginProcessListener() 
				{
					public void finishLoginProcess( int code,MiAccountInfo userInfo )
					{
						// Xiaomi SDK logout result codes
						switch (code)
						{
							case -104:
							{
								Log.d( TAG, "注销成功" );
							}break;
							case -103:
							{
								Log.w( TAG, "注销失败" );
							}break;
							case -18006:
							{
								Log.w( TAG, "操作正在进行中" );
							}break;
						}
						try {
				        	unityMsgCallback( "OnLogout", code, null );
				        } catch (Exception e) {
							Log.e(TAG, e.getMessage(), e);
						}
					}
				} );
			}
		} );
	}
	
	public static void miUniPayOnline( String orderId,int mibi )
	{
		// The purchase is built before the hop to the UI thread, and the listener reads the same
		// object back to build its reply.
		final MiBuyInfoOnline online = new MiBuyInfoOnline();
		online.setCpOrderId(orderId);
		// The order id also serves as the custom user info, so the reply carries it in both
		// OrderId and CustomInfo.
		online.setCpUserInfo(orderId);
		online.setMiBi(mibi);
		UnityPlayer.currentActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				MiCommplatform.getInstance().miUniPayOnline(UnityPlayer.currentActivity,online,new OnPayProcessListener(){
					public void finishPayProcess(int code)
					{
						// Xiaomi SDK payment result codes
						switch (code)
						{
							case -18003:
							{
								Log.w( TAG, "购买失败" );
							}break;
							case 0:
							{
								Log.d( TAG, "购买成功" );
							}break;
							case -18004:
							{
								Log.d( TAG, "取消购买" );
							}break;
							case -18006:
							{
								Log.w( TAG, "操作正在进行中" );
							}break;
							default:
							{
								Log.w( TAG, "购买失败 Default" );
							}break;
						}
						// Unity receives the raw pay code in OnPayProduct, for example 0 or
						// -18004, whichever branch logged it.
						try {
							JSONObject jobj = new JSONObject();
							jobj.put( "OrderId", online.getCpOrderId() );
							jobj.put( "PayMoney", online.getMili() );
							jobj.put( "CustomInfo", online.getCpUserInfo() );
							unityMsgCallback( "OnPayProduct", code, jobj );
						} catch (Exception e) {
							Log.e(TAG, e.getMessage(), e);
						}
					}
				});
			}
		} );
	}
}
