package com.belrevex.open.fastaccess.channel;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the crash report service, which can't be had here: it only logs what it is given.
 */
public class BuglyUtil {
	public static void initCrashReport(Context context, String tag, String appId) {
		Log.i("fastaccess", "BuglyUtil.initCrashReport tag=" + tag + ",appId=" + appId);
	}

	public static void setUserId(String userId) {
		Log.i("fastaccess", "BuglyUtil.setUserId " + userId);
	}
}
