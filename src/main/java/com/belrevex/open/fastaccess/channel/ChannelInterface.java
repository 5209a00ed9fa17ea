/*
 * Defines the operations a channel integration exposes to the game: application setup and
 * teardown, login, logout, payment, exit, account and community entry points, server selection and
 * balance, plus forwarding of Activity lifecycle events. executeMethod is a string-keyed entry
 * point that reaches these operations without a typed call for each one.
 */
package com.belrevex.open.fastaccess.channel;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.belrevex.open.fastaccess.proxy.HandlerThreadRunner;

import java.util.Map;

/**
 * 类说明 渠道的标准接口
 */
public interface ChannelInterface {
	/**
	 * ChannelInterfaceProxy runs executeMethod work on this runner, so it must be set before such
	 * calls.
	 */
	void setGLRunner(HandlerThreadRunner glRunner);
	
	/**
	 * 通用接口调用触发方法 参数根据具体的method确定
	 */
	Object executeMethod(String method,Object pars1,Object pars2,Object pars3,Object pars4);
	
	/**
	 * The two init variants differ only in whether a LoginCallback is supplied.
	 */
	public void applicationInit(final Context ctx,InitCallback initCB,LoginCallback loginCB,PayCallback payCB);
	
	public void applicationInit(final Context ctx,InitCallback initCB,PayCallback payCB);
	
	/**
	 * 当Application destroy的时候会调用
	 */
	public void applicationDestroy(Context ctx);
	
	/**
	 * 用户操作登录
	 */
	public void login(Context ctx,Object parsObj);
	
	/**
	 * 用户操作注销
	 */
	public void logout(Context ctx,Object parsObj);
	
	/**
	 * 用户操作支付或充值
	 */
	public void pay(Context ctx,String itemName,Integer amount,String callBackInfo);
	
	/**
	 * 用户操作支付或充值
	 */
	public void pay(Context ctx,String userId,String itemName,Integer amount,String callBackInfo);
	
	/**
	 * 用户操作支付或充值
	 */
	public void pay(Context ctx,String userId,String itemName,Integer amount,String payId,String callBackInfo);
	
	
	/**
	 * 用户操作退出
	 */
	public void exit(Context ctx,Object parsObj,ExitCallback exitCB);
	
	/**
	 * sdk退出
	 */
	public void exit();
	
	/**
	 * 是否有账号管理接口
	 */
	public boolean hasAccountManage();
	
	/**
	 * 账号管理接口
	 */
	public void accountManage(Context ctx,Object parsObj);
	
	/**
	 * 是否有论坛
	 */
	public boolean hasCommunity();
	
	/**
	 * 论坛
	 */
	public void community(Context ctx,Object parsObj);
	
	/**
	 * 用户切换
	 */
	public void switchAccount(Context ctx);
	
	/**
	 * 用户额外数据
	 */
	public void setUserExtData(Context ctx,Map<String,String> obj);
	
	/**
	 * Hooks named after the Activity callbacks. The proxy forwards each one to the channel
	 * implementation, some only after init.
	 */
	public void onActivityResult(Context ctx,int requestCode, int resultCode, Intent data);
	
	public void onCreate(Context ctx);
	
	public void onDestroy(Context ctx);
	
	public void onPause(Context ctx);
	
	public void onRestart(Context ctx);
	
	public void onResume(Context ctx);
	
	public void onStop(Context ctx);
	
	public void onStart(Context ctx);
	
	public void onConfigurationChanged(Context ctx,Configuration newConfig);
	
	public void onNewIntent(Intent intent);
	
	public ChannelInfo getChannelInfo();
	
	public String getSdkVersion();
	
	public Context getCurrentContext();
	
	/**
	 * 获取服务器列表
	 */
	public ServerInfos getServerList(Context ctx,String version);
	
	/**
	 * 选择服务器
	 */
	public boolean selectServer(Context ctx,String serverId);
	
	/**
	 * 账户余额
	 */
	public int getBalance();
}
