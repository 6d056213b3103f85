/*
 * Runs payments through the BXPay SDK in two ways. As an Activity, it is started with a "payCode"
 * string-array extra, pays, logs the result and then finishes itself. Through the static recharge
 * method, which Unity calls, it splits the argument into a server order id and an item id and
 * hands the order id to BXPay as private data. It then pays with the item id and sends a success,
 * error or cancel result back to Unity as an OnRecharge JSON message.
 */
package com.pelbetro.qiaojianghu_wpay;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.bx.pay.BXPay;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class U3dWePaySDK extends Activity {

    private BXPay bxPay;
    private String payOrderId = "";
    private String payCode = "0001";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate ( savedInstanceState );

        bxPay = new BXPay ( this );
        
        // The extra must hold at least two entries: index 0 replaces payOrderId and index 1
        // replaces the default pay code.
        String[] paramList = this.getIntent().getStringArrayExtra("payCode");
        payOrderId = paramList[0];
        payCode = paramList[1];
        

        bxPay.pay ( payCode, new BXPay.PayCallback(){

            @Override
            public void pay(Map<String, String> resultInfo) {
                String result  = resultInfo.get ( "result" );
                Log.e("chinaMM","result" + result);
                // The activity closes after any result; the result is only logged and is not sent
                // to Unity.
                U3dWePaySDK.this.finish();
            }
        } );
    }
	
	public static void recharge(final String rechargeIndex)
	{
		Log.e("chinaMM","recharge" + rechargeIndex );
		UnityPlayer.currentActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				// rechargeIndex format: "<serverOrderId>#<itemId>"
				String[] unityParam = rechargeIndex.split("#");
		        // For "1234#7", orderServerID is "1234" and orderItemID is "7", which serves as
		        // both the pay code and the OrderId reported to Unity; the argument must contain
		        // '#', or reading index 1 throws.
		        String orderServerID = unityParam[0];
		        String orderItemID = unityParam[1];
		        final String payCode = orderItemID;
		        final BXPay bxPay = new BXPay ( UnityPlayer.currentActivity );
		        final Map<String, String> devPrivate = new HashMap<String, String> ();
		        devPrivate.put ( "orderId", orderServerID);
		        // The server order id travels only in BXPay's private data and never appears in
		        // the message to Unity.
		        bxPay.setDevPrivate ( devPrivate );
		        
		        
		            bxPay.pay ( payCode, new BXPay.PayCallback(){
		
		            
					@Override
		            public void pay(Map<String, String> resultInfo) {
		                String result  = resultInfo.get ( "result" );
		                System.out.println ( "返回代码是:" + result );
		                // Shows the raw result string to the player as a short toast before any
		                // reply is sent.
		                Toast.makeText ( UnityPlayer.currentActivity, result, Toast.LENGTH_SHORT ).show ();
		                // Any result other than the three handled strings sends no callback to
		                // Unity.
		                if( "success".equals( result ) ) 
		                {
		                	JSONObject jobj = new JSONObject();
		    		        try
							{
								jobj.put( "OrderId", orderItemID );
								unityMsgCallback( "OnRecharge",0, jobj );
							}
							catch (JSONException e)
							{	
								e.printStackTrace();
							}                		
		                }
		                else if( "error".equals( result ) )
		                {
				        	JSONObject jobj = new JSONObject();
					        try
							{
								jobj.put( "OrderId", orderItemID );
								// Both error and cancel report -1, so Unity cannot tell them apart
								// from the code alone.
								unityMsgCallback( "OnRecharge",-1, jobj );
							}
							catch (JSONException e)
							{	
								e.printStackTrace();
							}		                	
		                }
		                else if( "cancel".equals( result ) )
		                {
				        	JSONObject jobj = new JSONObject();
					        try
							{
								jobj.put( "OrderId", orderItemID );
								unityMsgCallback( "OnRecharge",-1, jobj );
							}
							catch (JSONException e)
							{	
								e.printStackTrace();
							}		                	
		                }
		            }
		        } );
			}
			} );
	}
	
	
	/**
	 * Uses the same envelope as the Mi bridge's helper but targets the Unity object
	 * U3dWPaySdkCallbackObj; failures are printed and the message is dropped.
	 */
	static void unityMsgCallback( String callbackMethod,int code,Object data )
	{
		try {
			JSONObject jobj = new JSONObject();
	        jobj.put( "CallbackMethod", callbackMethod );
	        jobj.put( "ErrorCode", code );
            jobj.put( "Data", data );
            mmU3dSendMessage(jobj.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
	}
	
	private static void mmU3dSendMessage( final String json )
    {
        UnityPlayer.UnitySendMessage( "U3dWPaySdkCallbackObj", "OnSDKCallback", json );
    }
}
