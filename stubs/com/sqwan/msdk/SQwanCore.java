package com.sqwan.msdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sqwan.msdk.api.SQResultListener;

import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the 37wan channel SDK (sign-in and billing), which can't be had here. The player of
 * this device is signed in at once; each sign-in gives a fresh token of the form
 * account.random. It is a billing stand-in: every payment answers unpaid.
 */
public class SQwanCore {
	private static final String TAG = "fastaccess";
	private static SQwanCore instance;
	private String appKey;
	private String account;
	private SQResultListener switchAccountListener;

	public static synchronized SQwanCore getInstance() {
		if (instance == null) {
			instance = new SQwanCore();
		}
		return instance;
	}

	public void init(Context context, String appKey, SQResultListener listener) {
		if (appKey == null || appKey.length() == 0) {
			listener.onFailture(-1, "appKey为空");
			return;
		}
		this.appKey = appKey;
		listener.onSuccess(new Bundle());
	}

	public void setSwitchAccountListener(SQResultListener listener) {
		switchAccountListener = listener;
	}

	public void login(Context context, SQResultListener listener) {
		listener.onSuccess(signIn());
	}

	/**
	 * What the SDK's own account screen does when the player switches there: another account signs
	 * in and the switch listener gets its data, which is returned too.
	 */
	public Bundle switchAccountInSdk() {
		account = null;
		Bundle data = signIn();
		switchAccountListener.onSuccess(data);
		return data;
	}

	private Bundle signIn() {
		if (account == null) {
			account = "sq" + UUID.randomUUID().toString().substring(0, 8);
		}
		Bundle data = new Bundle();
		data.putString("token", account + "." + UUID.randomUUID().toString().replace("-", ""));
		data.putString("gid", appKey);
		data.putString("pid", "1");
		return data;
	}

	public void changeAccount(Context context, SQResultListener listener) {
		login(context, listener);
	}

	public void logout(Context context, SQResultListener listener) {
		listener.onSuccess(new Bundle());
	}

	public void pay(Context context, String orderId, String productName, String coinName, String serverId,
			String serverName, String extend, String roleId, String roleName, int roleLevel, float money, int ratio,
			SQResultListener listener) {
		Log.i(TAG, "SQwanCore.pay orderId=" + orderId + ",money=" + money + ",ratio=" + ratio + ",extend=" + extend);
		listener.onFailture(-1, "测试环境无法完成支付");
	}

	public void submitRoleInfo(Map<String, String> roleInfo) {
		Log.i(TAG, "SQwanCore.submitRoleInfo " + roleInfo);
	}

	public void creatRole(Context context, String roleId) {
		Log.i(TAG, "SQwanCore.creatRole " + roleId);
	}

	public void setContext(Context context) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onNewIntent(Intent intent) {
	}
}
