package com.pelbetro.qiaojianghu;

/**
 * String constants for messages sent back to the Unity side. Method names identify the callback,
 * and the KEY_ constants are field names inside the JSON message.
 */
public class U3dCallbackJsonMsg {

	public static final String CALLBACK_METHOD_OnInitSDK           = "OnInitSDK";        //初始化
	public static final String CALLBACK_METHOD_OnCloseSDK          = "OnCloseSDK";   	 //退出     	
	public static final String CALLBACK_METHOD_OnLogin             = "OnLogin";        //登陆成功
	public static final String CALLBACK_METHOD_OnRegister          = "OnRegister";        //注册成功

	public static final String CALLBACK_METHOD_OnLogout            = "OnLogout";         //注销登陆
	public static final String CALLBACK_METHOD_OnPayProduct        = "OnPayProduct";        //支付
	public static final String CALLBACK_METHOD_OnCardPayProduct    = "OnCardPayProduct";  			 //点卡支付
	public static final String CALLBACK_METHOD_OnRecharge          = "OnRecharge";             //充值
	public static final String CALLBACK_METHOD_OnImproveInformation = "OnImproveInformation";   //完善信息
	public static final String CALLBACK_METHOD_OnAppVersionUpdate  = "OnAppVersionUpdate";        //版本更新

	/**
	 * The callback method name is stored under this key; ErrorCode and Data carry the result.
	 */
	public static final String KEY_CALLBACK_METHOD           = "CallbackMethod";
	public static final String KEY_ERROR_CODE                = "ErrorCode";
	public static final String KEY_DATA                      = "Data";
	public static final String KEY_USER_ID                = "UserId";
	public static final String KEY_USER_SESSION_ID        = "SessionId";
	public static final String KEY_USER_NICKNAME          = "NickName";
	public static final String KEY_ORDER_ID               = "OrderId";
	public static final String KEY_PRODUCT_ID             = "ProductId";
	public static final String KEY_PRODUCT_NAME           = "ProductName";
	public static final String KEY_PRODUCT_COUNT          = "ProductCnt";
	public static final String KEY_PAY_MONEY              = "PayMoney";
	public static final String KEY_PAY_DESCRIPTION        = "PayDescription";
	public static final String KEY_PAY_CUSTOM_INFO        = "CustomInfo";

}
