package com.belrevex.open.fastaccess.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the push service, which can't be had here: registering gives this device a push
 * token, kept in SharedPreferences; nothing is ever pushed.
 */
public class PushUtil {
	private static final String SP_NAME = "pushStub";
	private static final String SP_TOKEN_KEY = "token";

	public static void registerPush(Context context, String account, String tag) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		if (sp.getString(SP_TOKEN_KEY, null) == null) {
			sp.edit().putString(SP_TOKEN_KEY, UUID.randomUUID().toString().replace("-", "")).commit();
		}
		Log.i("fastaccess", "PushUtil.registerPush account=" + account + ",tag=" + tag);
	}

	public static String getToken(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(SP_TOKEN_KEY, null);
	}
}
