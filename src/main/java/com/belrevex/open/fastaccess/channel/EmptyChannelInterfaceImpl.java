/*
 * Null-object ChannelInterface in which every method does nothing, and those that must answer
 * return null, false or 0. Callers can invoke it freely without null checks on the interface
 * itself. The constructor is private, so EMPTY_IMPL is the only instance.
 */
package com.belrevex.open.fastaccess.channel;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.belrevex.open.fastaccess.proxy.HandlerThreadRunner;

import java.util.Map;

/**
 * FastSdk.init之前getChannelInterface()返回的空实现：所有调用都不做任何事
 */
public class EmptyChannelInterfaceImpl implements ChannelInterface {
	/**
	 * The class holds no state, so one shared instance serves every caller.
	 */
	public static final EmptyChannelInterfaceImpl EMPTY_IMPL = new EmptyChannelInterfaceImpl();

	private EmptyChannelInterfaceImpl() {
	}

	@Override
	public void setGLRunner(HandlerThreadRunner glRunner) {
	}

	@Override
	public Object executeMethod(String method, Object pars1, Object pars2, Object pars3, Object pars4) {
		// No method name is recognised, so any caller of executeMethod must accept null.
		return null;
	}

	@Override
	public void applicationInit(Context ctx, InitCallback initCB, LoginCallback loginCB, PayCallback payCB) {
	}

	@Override
	public void applicationInit(Context ctx, InitCallback initCB, PayCallback payCB) {
	}

	@Override
	public void applicationDestroy(Context ctx) {
	}

	@Override
	public void login(Context ctx, Object parsObj) {
	}

	@Override
	public void logout(Context ctx, Object parsObj) {
	}

	@Override
	public void pay(Context ctx, String itemName, Integer amount, String callBackInfo) {
	}

	@Override
	public void pay(Context ctx, String userId, String itemName, Integer amount, String callBackInfo) {
	}

	@Override
	public void pay(Context ctx, String userId, String itemName, Integer amount, String payId, String callBackInfo) {
	}

	@Override
	public void exit(Context ctx, Object parsObj, ExitCallback exitCB) {
	}

	@Override
	public void exit() {
	}

	@Override
	public boolean hasAccountManage() {
		// False marks account management as unavailable, matching accountManage, which does
		// nothing here.
		return false;
	}

	@Override
	public void accountManage(Context ctx, Object parsObj) {
	}

	@Override
	public boolean hasCommunity() {
		// False marks the community entry as unavailable, matching community, which does nothing
		// here.
		return false;
	}

	@Override
	public void community(Context ctx, Object parsObj) {
	}

	@Override
	public void switchAccount(Context ctx) {
	}

	@Override
	public void setUserExtData(Context ctx, Map<String, String> obj) {
	}

	@Override
	public void onActivityResult(Context ctx, int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onCreate(Context ctx) {
	}

	@Override
	public void onDestroy(Context ctx) {
	}

	@Override
	public void onPause(Context ctx) {
	}

	@Override
	public void onRestart(Context ctx) {
	}

	@Override
	public void onResume(Context ctx) {
	}

	@Override
	public void onStop(Context ctx) {
	}

	@Override
	public void onStart(Context ctx) {
	}

	@Override
	public void onConfigurationChanged(Context ctx, Configuration newConfig) {
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public ChannelInfo getChannelInfo() {
		// Code that reads channel info, SDK version or current context through this object must
		// handle null.
		return null;
	}

	@Override
	public String getSdkVersion() {
		return null;
	}

	@Override
	public Context getCurrentContext() {
		return null;
	}

	@Override
	public ServerInfos getServerList(Context ctx, String version) {
		// Null is also what a real getServerList returns when its request fails (see
		// BackendJobsTest), so one null check covers both cases.
		return null;
	}

	@Override
	public boolean selectServer(Context ctx, String serverId) {
		// False reports that no server was selected.
		return false;
	}

	@Override
	public int getBalance() {
		// A zero balance is reported, not an error.
		return 0;
	}
}
