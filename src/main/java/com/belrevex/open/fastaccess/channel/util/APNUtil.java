/*
 * Static helpers over ConnectivityManager's active network. Both treat a missing service, or no
 * active network, as offline.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class APNUtil {
	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// A network can be active but not yet connected, so both checks are needed for true.
		return info != null && info.isConnected();
	}

	/**
	 * @return 网络类型名，如WIFI、MOBILE；无网络时为none
	 */
	public static String getNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// The type name is returned even if the active network is not yet connected.
		return info == null ? "none" : info.getTypeName();
	}
}
