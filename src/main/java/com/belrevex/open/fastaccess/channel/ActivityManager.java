/*
 * Process-wide registry of activities that lets exit() finish them together. The single instance
 * is created lazily on first request, and every method is synchronized on it.
 */
package com.belrevex.open.fastaccess.channel;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录SDK经过的Activity，退出时统一finish
 */
public class ActivityManager {
	private static ActivityManager activityManager;
	private List<Activity> activities = new ArrayList<Activity>();

	private ActivityManager() {
	}

	public static synchronized ActivityManager getActivityManager(Context context) {
		if (activityManager == null) {
			activityManager = new ActivityManager();
		}
		return activityManager;
	}

	public synchronized void putActivity(Activity activity) {
		// Repeated puts are ignored, so one remove always drops an activity completely.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public synchronized void exit() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Emptied after finishing, so a later exit does not touch activities that are already
		// gone.
		activities.clear();
	}
}
