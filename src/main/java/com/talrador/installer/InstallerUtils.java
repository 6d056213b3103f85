/*
 * Static helpers for the installer: network and storage checks, a yes/no dialog, manifest
 * meta-data lookups and file paths under the app's external files directory. The server reply is
 * kept in one static field by setServerResponseString, and every field getter parses it again from
 * that string, so the setter must run before any getter. It also holds shared download byte
 * counters and a float-to-string rounding helper.
 */
package com.talrador.installer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.pelbetro.qiaojianghu.R;

import java.io.File;

import org.json.JSONObject;

/**
 * Description:提供简单的网络连接文件判断、文本操作处理和例子（此类属通用类）
 */
public class InstallerUtils
{
	public static final String PREFS_GAME_DATA_DOWNLOAD = "_GameDataState";
	/**
	 * wifi是否处于连接状态。
	 */
	public static boolean isWifiNetWork(Context ctx)
	{
		ConnectivityManager connectivity =
				(ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null)
		{
			Log.e("Installer", "\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");
			return false;
		}
		else
		{
			NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
			if (netInfo != null)
			{
				// True only when the active network is Wi-Fi; a missing connectivity service or no
				// active network returns false, and connection state is not checked.
				if (netInfo.getType() == ConnectivityManager.TYPE_WIFI)
				{
					Log.d("Installer", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03aaWIFI");
					return true;
				}
			}
			else
			{
				Log.e("Installer", "\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");
				return false;
			}
		}
		return false;
	}

	/**
	 * 判断网络是否可用
	 */
	public static boolean isNetworkAvail(Context _ctx){
		ConnectivityManager t_connect = (ConnectivityManager)_ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(t_connect==null)
		{
			// 网络连接服务无效
			return false;
		}
		else
		{
			// Requires both an active network and an established connection; either check failing
			// gives false.
			NetworkInfo ret = t_connect.getActiveNetworkInfo();
			if(ret==null)
			{
				return false;
			}
			return ret.isConnected();
		}
	}

	/**
	 * 文本提示框
	 * 
	 * @param _ctx
	 * @param messageId 提示消息
	 */
	public static void popupAskDlg(Context _ctx, int messageId, DialogInterface.OnClickListener confirm, 
			DialogInterface.OnClickListener cancel)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(_ctx);
		// Not cancelable, so the dialog closes only through one of the two supplied listeners.
		builder.setCancelable(false).setMessage(messageId)
				.setPositiveButton(R.string.installer_game_yes, 
						confirm)
				.setNegativeButton(R.string.installer_game_no, 
						cancel);
		builder.show();
	}
	
	public static boolean isExternalStorageAvailable()
	{
		String state = Environment.getExternalStorageState();
		// Only the fully mounted state counts; a read-only mount returns false.
		if(Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	public static String getMetaByApplication(Context context,String metaName){
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// A missing package lookup is logged and falls back to the empty string.
			return applicationInfo.metaData.getString(metaName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}


	public static boolean getMetaBoolByApplication(Context context,String metaName){
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getBoolean returns false when the key is absent.
			return applicationInfo.metaData.getBoolean(metaName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	
	/**
	 * 获取程序的外置存储路径
	 */
	public static String getAppExternalStoragePath(Context appContext)
	{
		String ret = "";
		if(isExternalStorageAvailable()) {
			// Callers in this code check isExternalStorageAvailable before using the path, as
			// OnServerConnected does.
			ret = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + appContext.getPackageName() + "/files";
		}
		return ret;
	}

	/**
	 * 保证程序的外置存储路径存在
	 */
	public static boolean setupAppGameDataPath(Context appContext)
	{
		boolean bRet = false;
		if(isExternalStorageAvailable())
		{
			File t_dir = new File(getAppExternalStoragePath(appContext) + "/");
			// mkdirs also returns false when the directory already exists, so false does not by
			// itself mean failure.
			bRet = t_dir.mkdirs();
		}
		return bRet;
	}

	private static String serverResponseString;

	public static void setServerResponseString(String _response)
	{
		serverResponseString = _response;
	}
	public static String getJsonElement(String childName)
	{
		String ret = "";
		try
		{
			// Each call parses the whole reply again; a null reply, invalid JSON or a missing key
			// is logged and yields the empty string.
			JSONObject jsonObject = new JSONObject(serverResponseString);
			ret = jsonObject.getString(childName);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	public static int getServerVersion()
	{
		// Throws NumberFormatException for a missing or non-numeric version, which
		// OnServerConnected treats as a failed connection.
		return Integer.valueOf(getJsonElement("Version"));
	}

	public static String getApkUrl()
	{
		return getJsonElement("ApkUrl");
	}
	public static String getDiffUrl()
	{
		return getJsonElement("DiffUrl");
	}

	public static String getLocalGameDataApkFilename()
	{
		// The package, its backup and the diff file all share one directory, built by the path
		// getters below.
		return "gameData.apk";
	}
	public static String getLocalGameDataApkBackFilename()
	{
		return "gameData_back.apk";
	}
	public static String getLocalGameDataApkDiffFilename()
	{
		return "gameData_diff.apk";
	}

	public static String getGameDataLocalPath(Context appContext)
	{
		String ret = getAppExternalStoragePath(appContext) + "/" + getLocalGameDataApkFilename();
		Log.i("Installer","GameDataPath:"+ret);
		return ret;
	}

	public static String getGameDataBackLocalPath(Context appContext)
	{
		String ret = getAppExternalStoragePath(appContext) + "/" + getLocalGameDataApkBackFilename();
		Log.i("Installer","GameDataPath back:"+ret);
		return ret;
	}

	public static String getGameDataDiffLocalPath(Context appContext)
	{
		String ret = getAppExternalStoragePath(appContext) + "/" + getLocalGameDataApkDiffFilename();
		Log.i("Installer","GameDataPath back:"+ret);
		return ret;
	}

	/**
	 * Static and unsynchronized, so every reader and writer shares one pair of counters.
	 */
	private static int fileDownloadBytes = 0;
	private static int fileTotalBytes = 0;
	public static int getFileDownloadBytes()
	{
		return fileDownloadBytes;
	}
	public static void setFileDownloadBytes(int _value)
	{
		fileDownloadBytes = _value;
	}
	public static int getFileTotalBytes()
	{
		return fileTotalBytes;
	}
	public static void setFileTotalBytes(int _value)
	{
		fileTotalBytes = _value;
	}
	
	/**
	 * 将浮点数四舍五入到 _decimalPoint 位小数后转为字符串，_decimalPoint == 0 表示四舍五入到整数。
	 */
	public static String getFloatStr(float _value, int _decimalPoint)
	{
		if(_decimalPoint < 0) throw new RuntimeException("_decimalPoint < 0");
		// Math.round gives an int, so Float.toString adds ".0": 2.6 gives "3.0".
		if(_decimalPoint == 0) return Float.toString(Math.round(_value));
		float t_div = 10.0f;
		for(int i = 1; i < _decimalPoint; i++)
			t_div *= 10.0f;
		// Worked case: 3.14159 with 2 places gives t_div 100, round(314.159) = 314, and 314 / 100
		// gives "3.14".
		return Float.toString(Math.round(_value * t_div) / t_div);
	}

}
