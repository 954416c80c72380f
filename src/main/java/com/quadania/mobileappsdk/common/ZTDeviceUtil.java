/*
 * Reports whether the active network is connected; a missing ConnectivityManager or no active
 * network both count as unavailable.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ZTDeviceUtil {

	/**
	 * 网络是否可用
	 */
	public static boolean netIsAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
