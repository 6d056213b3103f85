// Stand-in for the Xiaomi game center SDK's online purchase.
package com.xiaomi.gamecenter.sdk.entry;

public class MiBuyInfoOnline {
	private String cpOrderId;
	private String cpUserInfo;
	private int mibi;

	public void setCpOrderId(String cpOrderId) { this.cpOrderId = cpOrderId; }
	public String getCpOrderId() { return cpOrderId; }
	public void setCpUserInfo(String cpUserInfo) { this.cpUserInfo = cpUserInfo; }
	public String getCpUserInfo() { return cpUserInfo; }
	public void setMiBi(int mibi) { this.mibi = mibi; }
	public int getMili() { return mibi; }
}
