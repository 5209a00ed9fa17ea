/*
 * Holds the process-wide channel interface. init fetches it once from
 * AbstractChannelInterfaceImpl, optionally hands it to a GL runner for native preparation, and
 * marks the SDK ready. It then shows a dialog if there is no network. The init methods share the
 * class lock and a static flag, so later calls do nothing, and getChannelInterface returns an
 * empty implementation until init has run.
 */
package com.belrevex.open.fastaccess.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.belrevex.open.fastaccess.channel.util.APNUtil;
import com.belrevex.open.fastaccess.proxy.HandlerThreadRunner;
import com.belrevex.open.fastaccess.proxy.JniHelper;

import java.util.Map;

public class FastSdk {
	public static final String CURRENT_VERSION_CODE = "currentVersionCode";
	public static final String CRASH_REPORT_APP_ID = "crashReportAppID";
	 
	private static ChannelInterface channelInterface;
	private static boolean init = false;
	
	public static synchronized void init(Context context) {
		init(context, null);
	}
	
	public static synchronized void initWithParms(Context context,Map<String, String> parms) {
		// parms is stored before the init check, so a repeated call still replaces it even though
		// init itself is skipped.
		AbstractChannelInterfaceImpl.parms = parms;
		init(context);
	}
	public static synchronized void initWithParms(Context context, HandlerThreadRunner glRunner,Map<String, String> parms) {
		AbstractChannelInterfaceImpl.parms = parms;
		init(context, glRunner);
	}
	
	public static synchronized void init(final Context context, HandlerThreadRunner glRunner) {
		if (init) {
			Log.i("fastaccess", "FASTSD已经初始化，不执行后面的逻辑");
			return;
		}
		channelInterface = AbstractChannelInterfaceImpl.getCurrentSingleton(context);
		if (glRunner != null){
			// With a runner, context must be an Activity, because the native preparation scheduled
			// on the runner's thread casts it.
			channelInterface.setGLRunner(glRunner);
			glRunner.runOnThread(new Runnable() {
				@Override
				public void run() {
					JniHelper.prepared((Activity)context,channelInterface);					
				}
			});
		}
		// The flag is set before the network check, so a missing network does not allow a second
		// init.
		init = true;
		if (!checkNetwork(context)) {
			return;
		}
		
	}

	/**
	 * Returns false after showing the dialog. The context must be an Activity to host the dialog
	 * and launch settings, which open with request code 0; the exit button ends the process.
	 */
	private static boolean checkNetwork(final Context context) {
		boolean ret = true;
			if (!APNUtil.isNetworkAvailable(context)) {
				AlertDialog.Builder ab;
				ab = new AlertDialog.Builder(context);
				ab.setMessage("网络未连接,请设置网络");
				ab.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent("android.settings.SETTINGS");
						((Activity) context).startActivityForResult(intent, 0);
					}
				});
				ab.setNegativeButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.exit(0);
					}
				});
				ab.show();
			ret = false;
		}
		return ret;
	}
	public static ChannelInterface getChannelInterface() {
		if (!init) {
			Log.i("fastaccess", "FAST未初始化，请先执行FastSdk.init");
			try {
				// Throwing and catching here only captures a stack trace, to log which caller
				// asked too early.
				throw new Exception();
			} catch (Exception e) {
				Log.w("fastaccess", "堆栈信息", e);
				return EmptyChannelInterfaceImpl.EMPTY_IMPL;
			}
		}
		return channelInterface;
	}
}
