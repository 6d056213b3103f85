// Stand-in for the Xiaomi game center SDK's ScreenOrientation.
package com.xiaomi.gamecenter.sdk.entry;

public enum ScreenOrientation {
	horizontal, vertical
}
