/*
 * Key names and values shared with the activity, which writes them into the result maps it
 * flattens into "key=value" strings for the game.
 */
package com.pelbetro.qiaojianghu;

public class U3dGfanConstants {

	//Result is true for success, false for failure.
	public static final String KEY_RESULT            = "Result";
	public final static String KEY_ERROR_CODE		 = "ErrorCode";
	
	public final static String KEY_GUI               = "Gui";           //Gui
	public final static String KEY_USER_NAME         = "UserName";      //用户名
	public final static String KEY_USER_ID           = "UserId";        //用户ID
	public final static String KEY_ORDER_ID		     = "OrderId";
	public final static String KEY_PAY_NAME		     = "PayName";
	public final static String KEY_PAY_DESCRIPTION	 = "PayDescription";
	public final static String KEY_PAY_MONEY		 = "PayMoney";
	public final static String KEY_PRODUCT_COUNT	 = "ProductCnt";
	
	
	/**
	 * The activity sends these through String.valueOf, so the game sees Result as "true" or
	 * "false".
	 */
	public final static boolean    B_SUCCESS                   = true;
	public final static boolean    B_FAILURE                   = false;
	
	/**
	 * Sent as decimal text under KEY_GUI; the activity uses 100, 102, 103 and 104.
	 */
	public final static int        GUI_LOGIN                   = 100;               //登录
	public final static int        GUI_REGISTER                = 101;               //注册
	public final static int        GUI_MODIFY                  = 102;               //更多修改界面
	public final static int        GUI_PAYMENT                 = 103;               //游戏中充值
	public final static int        GUI_RECHARGE                = 104;               //充值列表界面
	
	public final static int        ERR_UNKNOW                  = 1001;
	public final static int        ERR_NOT_LOGINED             = 1002;

	
}
