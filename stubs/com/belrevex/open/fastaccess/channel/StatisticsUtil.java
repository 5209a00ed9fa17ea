package com.belrevex.open.fastaccess.channel;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the statistics service, which can't be had here: it only logs what it is given.
 */
public class StatisticsUtil {
	public static void setAppKey(String appKey) {
		Log.i("fastaccess", "StatisticsUtil.setAppKey " + appKey);
	}

	public static void setChannel(String channel) {
		Log.i("fastaccess", "StatisticsUtil.setChannel " + channel);
	}

	public static void onCreate(Context context) {
		Log.i("fastaccess", "StatisticsUtil.onCreate " + context);
	}

	public static void onResume(Context context) {
		Log.i("fastaccess", "StatisticsUtil.onResume " + context);
	}

	public static void onPause(Context context) {
		Log.i("fastaccess", "StatisticsUtil.onPause " + context);
	}

	public static void onKillProcess(Context context) {
		Log.i("fastaccess", "StatisticsUtil.onKillProcess " + context);
	}
}
