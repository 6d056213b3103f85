// Stand-in for the Xiaomi game center SDK's app info.
package com.xiaomi.gamecenter.sdk.entry;

public class MiAppInfo {
	private int appId;
	private String appKey;
	private MiGameType appType;
	private PayMode payMode;
	private ScreenOrientation orientation;

	public void setAppId(int appId) { this.appId = appId; }
	public void setAppKey(String appKey) { this.appKey = appKey; }
	public void setAppType(MiGameType appType) { this.appType = appType; }
	public void setPayMode(PayMode payMode) { this.payMode = payMode; }
	public void setOrientation(ScreenOrientation orientation) { this.orientation = orientation; }
}
