// Stand-in for the Xiaomi game center SDK's PayMode.
package com.xiaomi.gamecenter.sdk.entry;

public enum PayMode {
	custom
}
