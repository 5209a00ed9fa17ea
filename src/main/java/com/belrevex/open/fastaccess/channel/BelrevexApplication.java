/*
 * Routes Android application lifecycle events to per-channel hook classes, chosen by the channel
 * name read from the channel_config.json asset. Each public entry reads the build info through
 * getBuildPackageInfo and compares the channel against fixed strings. It then calls a static
 * method on each matching hook class by reflection through invokeOnApplicationMethod. The checks
 * are independent ifs, so one event can reach several hooks. Config or reflection failures reach
 * the lifecycle caller as a RuntimeException, except in getWandouGamesApi, which logs and returns
 * null.
 */
package com.belrevex.open.fastaccess.channel;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.belrevex.sdk.common.Constants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class BelrevexApplication {

	public static void onApplicationCreate(Application application) {
		String channel = getChannelName(application);
		if ("aiwangyou".equalsIgnoreCase(channel)) {
			invokeOnApplicationMethod(channel, "com.bp.sdkplatform.application.BPApplication","onAppCreate", new Class<?>[]{Context.class}, application);			
		}
		if ("baidu".equalsIgnoreCase(channel)) {
			invokeOnApplicationMethod(channel,"com.belrevex.open.fastaccess.channel.impl.baidu.BAIDUCustomProcess","onCreate", new Class<?>[]{Application.class}, application);			
		}
		if ("wandoujia".equalsIgnoreCase(channel)) {
			invokeOnApplicationMethod(channel,"com.belrevex.open.fastaccess.channel.impl.wandoujia.MarioPluginApplication","onCreate", new Class<?>[]{Context.class}, application);
		}
		if ("mumayi".equalsIgnoreCase(channel)) {
			invokeOnApplicationMethod(channel,"com.belrevex.open.fastaccess.channel.impl.mumayi.MUMAYICustomProcess","onCreate", new Class<?>[]{Application.class}, application);			
		}
		// integration_Sms is only read when the channel is not unipay. For an _offline channel
		// with that flag true, this hook and the ydpay hook both run. For example, amigo_offline
		// with the flag set runs the unipay, ydpay, then amigo hooks, in that order.
		if ("unipay".equalsIgnoreCase(channel) || (isIntegration_Sms(application)&& channel.endsWith("_offline"))) {
			invokeOnApplicationMethod(channel,"com.belrevex.open.fastaccess.channel.impl.unipay.ApplicationProcess","onCreate", new Class<?>[]{Application.class}, application);			
		}
		if ("ydpay".equalsIgnoreCase(channel) || (isIntegration_Sms(application)&& channel.endsWith("_offline"))) {
			invokeOnApplicationMethod(channel,"com.belrevex.open.fastaccess.channel.impl.ydpay.MyTestApplication","onCreate", new Class<?>[]{Application.class}, application);			
		}
		if ("amigo_offline".equalsIgnoreCase(channel)) {
			invokeOnApplicationMethod(channel,"com.belrevex.open.fastaccess.channel.impl.amigo_offline.AmigoApplication","onCreate", new Class<?>[]{Application.class}, application);			
		}
	}
	
	public static void onApplicationTerminate(Application application) {
		String channel = getChannelName(application);
		if ("aiwangyou".equalsIgnoreCase(channel)) {
			invokeOnApplicationMethod(channel, "com.bp.sdkplatform.application.BPApplication","onAppTerminate", new Class<?>[]{Context.class}, application);			
		}
	}

	/**
	 * 凡是在onApplicationCreate, 或onApplicationTerminate里面处理的逻辑，都要写在attachBaseContext(Application application, Context base)中
	 * 而不是这里。
	 * @param base
	 * @deprecated 谨慎使用
	 */
	@Deprecated
	public static void attachBaseContext(Context base) {
		String channel = getChannelName(base);
		if ("wandoujia".equalsIgnoreCase(channel)) {
			invokeOnApplicationMethod(channel,"com.belrevex.open.fastaccess.channel.impl.wandoujia.MarioPluginApplication","attachBaseContext0", new Class<?>[]{Context.class}, base);
		}
	}
	
	public static void attachBaseContext(Application application, Context base) {
		// The one-argument overload runs first, so the wandoujia hook gets the base context before
		// the mmarket hook does; the config is then read again from base.
		attachBaseContext(base);
		String channel = getChannelName(base);
		if ("mmarket".equalsIgnoreCase(channel) || (isIntegration_Sms(application)&& channel.endsWith("_offline"))) {
			invokeOnApplicationMethod(channel, "com.belrevex.open.fastaccess.channel.impl.mmarket.MyTestApplication","attachBaseContext0", new Class<?>[]{Application.class, Context.class}, application, base);
		}
	}
	
	public static Object getWandouGamesApi() {
		Object o = null;
		try {
			// Null parameter types match the no-argument method, and the RuntimeException from a
			// missing class or method is caught here, so callers get null instead.
			o = invokeOnApplicationMethod("wandoujia", "com.belrevex.open.fastaccess.channel.impl.wandoujia.MarioPluginApplication","getWandouGamesApi", null);
		} catch (Exception e) {
			Log.i("fastaccess", "getWandouGamesApi failed", e);
		}
		return o;
	}
	
	private static String getChannelName(Context context) {
		try {
			return getBuildPackageInfo(context).getChannelInfo().getChannel();
		} catch (Exception e) {
			throw new RuntimeException("自定义application处理 failed", e);
		}
	}
     
	private static boolean isIntegration_Sms(Context context) {
		try {
			String extendInfo = getBuildPackageInfo(context).getChannelInfo()
					.getExtendInfo();
			// fastjson's getBooleanValue gives false when integration_Sms is absent, so a missing
			// key turns off the _offline branches.
			return JSON
					.parseObject(extendInfo)
					.getBooleanValue("integration_Sms");
		} catch (Exception e) {
			throw new RuntimeException("自定义application处理 failed", e);
		}
	}

	/**
	 * Reads and parses the asset again on every call, with nothing cached, and drops line breaks
	 * when joining lines. If the asset cannot be opened or read, the built-in default config is
	 * parsed instead, but a failure to parse either text is thrown.
	 */
	private static BuildPackageInfo getBuildPackageInfo(Context context) {
		String jsonStr;
		try {
			InputStream is = context.getAssets().open("channel_config.json");
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(is, "utf-8"));

			StringBuilder sb = new StringBuilder();
			String temp;
			while (null != (temp = bufferedReader.readLine())) {
				sb.append(temp);
			}
			bufferedReader.close();
			jsonStr = sb.toString();
		} catch (Exception e) {
			jsonStr = Constants.defaultJsonConfig;
		}
		try {
			return JSON.parseObject(jsonStr,
					BuildPackageInfo.class);
		} catch (Exception e) {
			throw new RuntimeException("自定义application处理 failed", e);
		}
	}
	
	private static Object invokeOnApplicationMethod(String channel, String className, String methodName, Class<?>[] classOfparams, Object... args) {
		try {
			Class<?> c = Class.forName(className);
			Method m = c.getMethod(methodName, classOfparams);
			// The Class object is passed as receiver, which Method.invoke ignores only for static
			// methods, so every hook named here must be static; an instance method fails with
			// IllegalArgumentException, wrapped below.
			return m.invoke(c, args);
		} catch (Exception e) {
			// The channel name prefixes the message so a failed hook can be traced to its channel.
			throw new RuntimeException(channel + "自定义application处理 failed", e);
		}
	}
}
