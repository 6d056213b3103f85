/*
 * Bridges Unity script calls to the GameInterface billing library and reports each outcome back to
 * Unity as a JSON message through UnitySendMessage. Most calls act on UnityPlayer.currentActivity,
 * so that must be set first. cmmInitSDK initialises the library and resets the request counter.
 * getLoginResult then fetches a user id and key over HTTP into static fields, which checkGamePoint
 * and recharge pass on to the library. rechargeByMessage and loginRequest instead send SMS text
 * through sendMessage, and billing results arrive in asynchronous callbacks that unityMsgCallback
 * wraps in one common envelope.
 */
package com.pelbetro.qiaojianghu_chinaMM;

import android.telephony.gsm.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.cmgame.ol.billing.api.GameInterface;

import com.talrador.installer.InstallerUtils;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the class holds a single login state for the whole process, shared by
 * every caller.
 */
class U3dChinaMMSDK{
	
	/**
	 * Player id parsed from the first field of the login response; it stays null until
	 * getLoginResult parses it, and the value "0" triggers a retry.
	 */
	static String mUserId;
	/**
	 * Key parsed from the second field of the login response; an empty value triggers a retry,
	 * while null (never parsed) does not.
	 */
	static String mKey;
	/**
	 * Counts getLoginResult requests since the last cmmInitSDK and caps how many retries can
	 * follow.
	 */
	private static int mRequestCount ;
	
    //初始化
    public static void cmmInitSDK(String userAccount){   	
    	
    	Log.e("chinaMM", "cmmInitSDK userAccunt is " + userAccount);
    	
    	GameInterface.initializeApp(UnityPlayer.currentActivity, userAccount);
    	
    	// Reset here so each initialisation gives getLoginResult a fresh budget of six requests.
    	mRequestCount = 0;
	}
    
    //退出
    public static void exitSDK(){
    	Log.e("chinaMM", "exitSDK");
    	
    	// The exit result arrives asynchronously through this callback; both branches report under
    	// the same method name and differ only in ErrorCode, 0 for confirmed and -1 for cancelled.
    	GameInterface.exit(UnityPlayer.currentActivity, new GameInterface.GameExitCallback() {

			@Override
			public void onConfirmExit() {
				unityMsgCallback("OnCloseSDK", 0, null);
			}
			@Override
			public void onCancelExit() {
				unityMsgCallback("OnCloseSDK", -1, null);
			}
			 
		 });
    }
    
    
    //查余额
    public static void checkGamePoint(){
    		
    	Log.e("chinaMM", "checkGamePoint" + mKey + mUserId);
    	
    		// Passes whatever mKey and mUserId the last getLoginResult left; before a successful
    		// parse both are null.
    		GameInterface.checkGamePoints(UnityPlayer.currentActivity,mKey,mUserId);

    }

    //更多游戏
    public static void viewMoreGames(){
    	Log.e("chinaMM", "viewMoreGames");
    	
    	GameInterface.viewMoreGames(UnityPlayer.currentActivity);
    }
    
    
    //充值
    public static void recharge(final String rechargeIndex){
    	
    	Log.e("chinaMM", "recharge" + rechargeIndex);
    	
    	// The billing call is posted with runOnUiThread, so recharge returns at once and the
    	// result comes later through billingCallback.
    	UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
		             Log.e("chinaMM", "run_recharge");
		             GameInterface.IPayCallback billingCallback = new GameInterface.IPayCallback() {

		            	 @Override
		            	 public void onResult(int resultCode, String billingIndex, Object obj) {
		            		// Only resultCode 1 maps to ErrorCode 0; codes 2, 3 and 0 all report
		            		// -1 and differ only in the toast text, and any other code sends
		            		// nothing to Unity.
		            		if (1 == resultCode) {				
		            			
		            			
		            			  JSONObject jobj = new JSONObject();
		                 		 try {
		             				// The Data object carries billingIndex as OrderId; if put
		             				// throws, unityMsgCallback is skipped but the log and toast
		             				// still run.
		             				jobj.put("OrderId", billingIndex);
		             				unityMsgCallback("OnRecharge", 0, jobj);	
		             			} catch (JSONException e) {
		             				e.printStackTrace();
		             			}
		                 		 
		             			Log.e("chinaMM", "recharge SUCCESS");
		             			
		             			Toast.makeText(UnityPlayer.currentActivity, "SUCCESS", Toast.LENGTH_SHORT).show();
		             			
		     					
		             		} else if (2 == resultCode) {
		             			
		             			JSONObject jobj = new JSONObject();
		                 		 try {
		             				jobj.put("OrderId", billingIndex);
		             				unityMsgCallback("OnRecharge", -1, jobj);	
		             			} catch (JSONException e) {
		             				e.printStackTrace();
		             			}
		             			
		             			Log.e("chinaMM", "recharge fail");
		             			
		             			Toast.makeText(UnityPlayer.currentActivity, "FAILED", Toast.LENGTH_SHORT).show();
		             			
		             			
		             		} else if (3 == resultCode) {
		             			
		             			JSONObject jobj = new JSONObject();
		                 		 try {
		             				jobj.put("OrderId", billingIndex);
		             				unityMsgCallback("OnRecharge", -1, jobj);	
		             			} catch (JSONException e) {
		             				e.printStackTrace();
		             			}
		             			
		             			Log.e("chinaMM", "recharge fail");
		             			
		             			Toast.makeText(UnityPlayer.currentActivity, "CANCELLED", Toast.LENGTH_SHORT).show();
		             			
		             			
		             		} else if (resultCode == 0) {
		             			
		             			JSONObject jobj = new JSONObject();
		                 		 try {
		             				jobj.put("OrderId", billingIndex);
		             				unityMsgCallback("OnRecharge", -1, jobj);	
		             			} catch (JSONException e) {
		             				e.printStackTrace();
		             			}
		             			
		             			Log.e("chinaMM", "recharge fail");
		             			
		             			Toast.makeText(UnityPlayer.currentActivity, "NONE", Toast.LENGTH_SHORT).show();
		             	}
		            		
		             }
		                	 
		         };
				
	        	
	        	 	Log.e("chinaMM", "doBilling");
	       
	        	//参数格式：商品ID#服务器ID
	        	String[] unityParam = rechargeIndex.split("#");
	        	// For example "101#3" gives orderItemID "101" and orderServerID "3". Parts after a
	        	// second '#' are ignored, and input without '#' throws
	        	// ArrayIndexOutOfBoundsException at unityParam[1] on the UI thread.
	        	String orderItemID = unityParam[0];
	        	String orderServerID = unityParam[1];
	        	   	
	        	Log.e("chinaMM", "doBilling orderItemID is  " + orderItemID);
	        	Log.e("chinaMM", "doBilling orderServerID is  " + orderServerID);
	        	// mKey and mUserId come from getLoginResult, so that call must have parsed a
	        	// response first for them to hold values.
	        	GameInterface.doBilling(UnityPlayer.currentActivity, true, orderServerID,mKey,mUserId, orderItemID, billingCallback);
	         }			
		});
    }
    
    
    /**
     * Sends the purchase request as an SMS instead of through doBilling; the full rechargeIndex
     * string, not split on '#', becomes the message body.
     */
    public static void rechargeByMessage(final String rechargeIndex){
    	
    	Log.e("chinaMM", "recharge" + rechargeIndex);
    	
    	UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
		         Log.e("chinaMM", "run_recharge");
		        	 
		         GameInterface.IPayCallback billingCallback = new GameInterface.IPayCallback() {

		        	@Override
					public void onResult(int resultCode, String billingIndex, Object obj) {
		        	if (1 == resultCode) {				
		            			
		            			
		            	JSONObject jobj = new JSONObject();
		                 try {
		             		jobj.put("OrderId", billingIndex);
		             		unityMsgCallback("OnRecharge", 0, jobj);	
		             		} catch (JSONException e) {
		             		e.printStackTrace();
		             		}
		                 		 
		             	Log.e("chinaMM", "recharge SUCCESS");
		             			
		             	Toast.makeText(UnityPlayer.currentActivity, "SUCCESS", Toast.LENGTH_SHORT).show();
		             			
		     					
		            } else if (2 == resultCode) {
		             			
		             	JSONObject jobj = new JSONObject();
		                try {
		             		jobj.put("OrderId", billingIndex);
		             		unityMsgCallback("OnRecharge", -1, jobj);	
		             	} catch (JSONException e) {
		             		e.printStackTrace();
		             	}
		             			
		             	Log.e("chinaMM", "recharge fail");
		             			
		             	Toast.makeText(UnityPlayer.currentActivity, "FAILED", Toast.LENGTH_SHORT).show();
		             			
		             			
		          } else if (3 == resultCode) {
		             			
		             	JSONObject jobj = new JSONObject();
		             	try {
		             		jobj.put("OrderId", billingIndex);
		             		unityMsgCallback("OnRecharge", -1, jobj);	
		             	} catch (JSONException e) {
		             		e.printStackTrace();
		             	}
		             			
		             	Log.e("chinaMM", "recharge fail");
		             			
		             	Toast.makeText(UnityPlayer.currentActivity, "CANCELLED", Toast.LENGTH_SHORT).show();
		             			
		             			
		         } else if (resultCode == 0) {
		             			
		             	JSONObject jobj = new JSONObject();
		             	try {
		             		jobj.put("OrderId", billingIndex);
		             		unityMsgCallback("OnRecharge", -1, jobj);	
		             	} catch (JSONException e) {
		             		e.printStackTrace();
		             	}
		             			
		             	Log.e("chinaMM", "recharge fail");
		             			
		             	Toast.makeText(UnityPlayer.currentActivity, "NONE", Toast.LENGTH_SHORT).show();
		             	}
		            		
		          }
		                	 
		         };
				
	        	
	        	 	Log.e("chinaMM", "doBilling");
	       
	                       
	        		// The SMS is sent from the UI thread inside this Runnable to a fixed recipient
	        		// number.
	        		sendMessage("106588992", rechargeIndex);       	        	
	         }			
		});
    }
    
    
    
    
    //是否开启音乐
    public static boolean isMusicEnabled(){
    	// Returns the library's music setting directly; no state in this class is involved.
    	return GameInterface.isMusicEnabled();
    }
    
    /**
     * Wraps every result in one envelope {CallbackMethod, ErrorCode, Data}; with data null,
     * JSONObject.put removes the key, so the exit callbacks produce JSON without a Data field.
     * Catching Throwable means a failure to build or send is only printed, never thrown back to
     * the caller.
     */
    static void unityMsgCallback(String callbackMethod, int code, Object data){
    	
    	try{
    		JSONObject jobj = new JSONObject();
    		jobj.put("CallbackMethod", callbackMethod);
    		jobj.put("ErrorCode", code);
    		jobj.put("Data", data);
    		
    		mmU3dSendMessage(jobj.toString());
    	}catch (Throwable e){
    		e.printStackTrace();
    	}
    }

    private static void mmU3dSendMessage(String json){
    	// The scene must contain a GameObject named exactly U3dChinaMMSdkCallbackObj with an
    	// OnSDKCallback method for the JSON to arrive.
    	UnityPlayer.UnitySendMessage("U3dChinaMMSdkCallbackObj", "OnSDKCallback", json);
    }

    /**
     * Builds the URL from the application meta-data key cmm_login_url with userID appended as the
     * roleId query parameter; the request runs synchronously on whatever thread calls this method.
     */
    public static void getLoginResult(String userID)
    {
    	 String httpUrl = InstallerUtils.getMetaByApplication(UnityPlayer.currentActivity, "cmm_login_url") + "?roleId=" + userID;
    	 Log.e("chinaMM", "getLoginResult");
    	 
    	 // Counted before the request, so every attempt uses up part of the retry budget whatever
    	 // its outcome.
    	 mRequestCount = mRequestCount + 1;
    	 
  	  //建立HttpPost对象
  	  HttpPost httpRequest =new HttpPost(httpUrl);
  	  //建立一个NameValuePair数组，用于存储欲传送的参数
  	  List <NameValuePair> params=new ArrayList<NameValuePair>();
  	  HttpEntity httpentity = null;
  	  HttpResponse httpResponse = null;
  	  String strResult = null;
	// The params list is empty, so the form entity posts an empty body; the gb2312 charset applies
	// only to that empty form.
	try {
  	  //设置字符集
		httpentity = new UrlEncodedFormEntity(params, "gb2312");
  	  //设置参数实体
  	  httpRequest.setEntity(httpentity);
  	  //获取HttpClient对象
  	  HttpClient httpclient=new DefaultHttpClient();
  	  //获取HttpResponse实例
		httpResponse = httpclient.execute(httpRequest);
  	  //判断是够请求成功
		if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
		      //获得返回的字符串
		      strResult = EntityUtils.toString(httpResponse.getEntity());
			  
			  Log.e("chinaMM", "getLoginResult is " + strResult);
			  
			  // An empty body returns here without a retry, leaving mUserId and mKey unchanged; a
			  // non-200 status does the same by skipping this whole block.
			  if(TextUtils.isEmpty(strResult))
			  {
				  return;
			  }
			  
		      // The body is split on commas only; field 0 gives mUserId and field 1 gives mKey,
		      // and at least three fields must be present before either is read.
		      String[] arraryList = strResult.split(",");
		      
		      for (int i = 0; i < arraryList.length; i++)
		      {
		    	  Log.e("chinaMM", "arraryList value  is " + arraryList[i]);
		      }
		      
		      if (arraryList.length > 2)
		      	{
		    	  // A field is used only if it splits into exactly two parts on ':'; a value
		    	  // holding its own ':' gives more parts and is skipped.
		    	  String arrayKeyValue1[] = arraryList[0].split(":");
		    	  if (arrayKeyValue1.length == 2)
		    	  {    		 
		    		  int length;
		    		  length = arrayKeyValue1[1].length();
		    		  
		    		  String str = arrayKeyValue1[1];
		    		  Log.e("chinaMM", "getLoginResult__ arrayKeyValue1[1]!!!!!" + str);
		    		  // substring(1, length - 2) drops the first character and the last two, so a
		    		  // 6-character value keeps its 2nd to 4th characters; a value shorter than 3
		    		  // characters makes substring throw StringIndexOutOfBoundsException, which
		    		  // none of the catch blocks below handle.
		    		  mUserId = str.substring(1, length -2); 
		    			  		          	  
		    	  }
			    	  
		    	  String arrayKeyValue2[] = arraryList[1].split(":");
		    	  if (arrayKeyValue2.length == 2)
		    	  {    		 
		    		  int length;
		    		  length = arrayKeyValue2[1].length();
		    		  
		    		  String str = arrayKeyValue2[1];
		    		  Log.e("chinaMM", "getLoginResult__ arrayKeyValue1[1]!!!!!" + str);
		    		  // Same trimming as for mUserId, applied to the second field.
		    		  mKey = str.substring(1, length -2); 
		    			  		          	  
		    	  }  	    	  
			   }
		    
		      // Retry is by recursion: call n raises mRequestCount to n and retries only while n <
		      // 6, so at most six requests run after one cmmInitSDK. A null mUserId or mKey
		      // matches neither test, so retrying stops.
		      if (mRequestCount < 6)
		      {
			      if ("0".equals(mUserId) || "".equals(mKey))
			      {
			    	  Log.e("chinaMM", "getLoginResult__Again!!!!!" );
			    	  getLoginResult(userID);
			      }
		      }
		      
		      Log.e("chinaMM", "mUserId is " + mUserId);
		      Log.e("chinaMM", "mKey is " + mKey);
		      
		}
	} catch (UnsupportedEncodingException e1) {
		e1.printStackTrace();
		
		Toast.makeText(UnityPlayer.currentActivity, "UnsupportedEncodingException", Toast.LENGTH_SHORT).show();
	} catch (ClientProtocolException e1) {
		e1.printStackTrace();
		
		Toast.makeText(UnityPlayer.currentActivity, "ClientProtocolException", Toast.LENGTH_SHORT).show();
	} catch (IOException e1) {
		e1.printStackTrace();
		
		Toast.makeText(UnityPlayer.currentActivity, "IOException", Toast.LENGTH_SHORT).show();
	} catch (ParseException e1) {
		e1.printStackTrace();
		
		Toast.makeText(UnityPlayer.currentActivity, "ParseException", Toast.LENGTH_SHORT).show();
	}	
  }
    
    
    
    /**
     * Null sent and delivery intents mean the caller gets no report of whether the message went
     * out or arrived.
     */
    public static void sendMessage(String number, String content ){
    	SmsManager sms = SmsManager.getDefault();
 		sms.sendTextMessage(number, null, content, null, null);
    }
    
    /**
     * Sends the login request text as an SMS to a fixed number; as with rechargeByMessage, nothing
     * is reported back to Unity.
     */
    public static void loginRequest(String loginRequest){
    	
        sendMessage("1065842801", loginRequest);
    }
    
    
   
}
