// Stand-in for the Xiaomi game center SDK's MiGameType.
package com.xiaomi.gamecenter.sdk.entry;

public enum MiGameType {
	online
}
