/*
 * Wraps one AbstractChannelInterfaceImpl and forwards each ChannelInterface call to it, adding a
 * debug log line and, for some calls, gating. Login and the short pay overloads are refused with a
 * toast until the implementation reports isInit, and they are rate-limited by per-instance
 * timestamps. onResume, onStart and onNewIntent are silently skipped before init. Init, exit,
 * onPause, onResume and the six-argument pay also reach the SmsPayVoidImpl singleton, so both
 * payment paths see the same lifecycle.
 */
package com.belrevex.open.fastaccess.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.Toast;

import com.belrevex.open.fastaccess.proxy.HandlerThreadRunner;

import java.io.File;
import java.util.Map;

/**
 * 类说明 渠道接口的代理
 */
public class ChannelInterfaceProxy implements ChannelInterface {
	/**
	 * With zero, a login is refused only if the clock moves backward; any call at or after the
	 * previous accepted one passes.
	 */
	private static final long loginCd = 0L;//登录操作最小间隔ms
	/**
	 * A pay accepted at t=10000 blocks one at 14000 and allows one at 15000. Refused attempts do
	 * not move lastPayTime.
	 */
	private static final long payCd = 5000L;//支付操作最小间隔ms
	private HandlerThreadRunner glRunner;
	private long lastLoginTime;
	private long lastPayTime;
	private AbstractChannelInterfaceImpl actualImpl;
	
	public ChannelInterfaceProxy(AbstractChannelInterfaceImpl _actualImpl) {
		actualImpl = _actualImpl;
	}
	
	public void setGLRunner(HandlerThreadRunner glRunner) {
		this.glRunner = glRunner;
	}
	
	/**
	 * Only getBalance runs on the caller's thread and returns a value. Every other name is posted
	 * to glRunner and null is returned at once, and an unknown name posts a task that does
	 * nothing. "login" passes true only for the string "true", and "pay" maps to the overload
	 * without userId.
	 */
	public Object executeMethod(String method,Object pars1,Object pars2,Object pars3,Object pars4) {
		Object obj = null;
		if(method.equals("getBalance")) {//此方法有返回值
			obj = getBalance();
		}else{
			glRunner.runOnThread(new Runnable() {
				public void run() {
					if(method.equals("applicationInit")) {
						applicationInit((Context)pars1 ,(InitCallback)pars2, (LoginCallback)pars3,(PayCallback)pars4);
					}else if(method.equals("login")) {
						login((Context)pars1, "true".equals(pars2));
					}else if(method.equals("pay")) {
						pay((Context)pars1,(String) pars2, (Integer)pars3, (String)pars4);
					}else if(method.equals("logout")) {
						logout((Context)pars1, pars2);
					}else if(method.equals("exit")) {
						exit((Context)pars1, pars2, (ExitCallback)pars3);
					}else if(method.equals("switch")) {
						switchAccount((Context)pars1);
					}else if(method.equals("accountManage")) {
						accountManage((Context)pars1, pars2);
					}
				}
			});
		}
		return obj;
	}
	
	public void applicationInit(Context ctx,InitCallback initCB,LoginCallback loginCB,PayCallback payCB) {
		Log.d("fastaccess","applicationInit");
		// The caller's callback is wrapped in InitCallbackProxy before the implementation sees it.
		InitCallback initCB2 = new InitCallbackProxy(ctx,initCB,actualImpl);
		actualImpl.applicationInit(ctx,initCB2,loginCB,payCB);
	}
	
	public void applicationInit(Context ctx,InitCallback initCB,PayCallback payCB) {
		Log.d("fastaccess","applicationInit");
		InitCallback initCB2 = new InitCallbackProxy(ctx,initCB,actualImpl);
		actualImpl.applicationInit(ctx,initCB2,payCB);
		// The SMS path is initialised after the channel implementation, with the same wrapped
		// callback.
		SmsPayVoidImpl.getInstance().init(ctx, initCB2,payCB);
	}
	
	public void applicationDestroy(Context ctx) {
		Log.d("fastaccess","applicationDestroy");
		actualImpl.applicationDestroy(ctx);
	}
	
	public void login(Context ctx,Object parsObj) {
		Log.d("fastaccess","login");
		long curTime = System.currentTimeMillis();
		if(!actualImpl.isInit()) {
			Toast.makeText(ctx, "sdk未初始化，不能调用登陆", Toast.LENGTH_SHORT).show();
			Log.e("fastaccess","sdk未初始化，不能调用登陆");
		}else if(curTime>=lastLoginTime+loginCd) {
			// lastLoginTime moves only on an accepted login.
			lastLoginTime = curTime;
			actualImpl.login(ctx, parsObj);
		}else{
			Toast.makeText(ctx, "操作太频繁，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void logout(Context ctx,Object parsObj) {
		Log.d("fastaccess","logout");
		actualImpl.logout(ctx, parsObj);
	}
	
	public void exit(Context ctx,Object parsObj,ExitCallback exitCB) {
		Log.d("fastaccess","exit");
		actualImpl.exit(ctx, parsObj,exitCB);
		SmsPayVoidImpl.getInstance().exit(ctx, parsObj, exitCB);
	}
	
	public void exit() {
		Log.d("fastaccess","exit");
		actualImpl.exit();
	}
	
	public void accountManage(Context ctx,Object parsObj) {
		Log.d("fastaccess","accountManage");
		actualImpl.accountManage(ctx, parsObj);
	}
	
	public boolean hasAccountManage() {
		return actualImpl.hasAccountManage();
	}
	
	public void community(Context ctx,Object parsObj) {
		Log.d("fastaccess","community");
		actualImpl.community(ctx, parsObj);
	}
	
	public boolean hasCommunity() {
		return actualImpl.hasCommunity();
	}
	
	public void switchAccount(Context ctx) {
		Log.d("fastaccess","switchAccount");
		actualImpl.switchAccount(ctx);
	}
	
	public void pay(Context ctx,String itemName,Integer amount,String callBackInfo) {
		Log.d("fastaccess","pay");
		proxyPay(ctx,null,itemName,amount,callBackInfo);
	}
	
	public void pay(Context ctx,String userId,String itemName,Integer amount,String callBackInfo) {
		Log.d("fastaccess","pay");
		proxyPay(ctx,userId,itemName,amount,callBackInfo);
	}
	
	public void pay(Context ctx,String userId,String itemName,Integer amount,String payId,String callBackInfo) {
		Log.d("fastaccess","pay");
		// This overload skips the init check and the cooldown. The implementation rewrites
		// callBackInfo, then the SMS singleton handles the payment, with the implementation passed
		// along.
		callBackInfo = actualImpl.getCallBackInfo(userId, callBackInfo);
		SmsPayVoidImpl.getInstance().pay(ctx, userId, itemName, amount, payId, callBackInfo, actualImpl);
	}
	
	private void proxyPay(Context ctx,String userId,String itemName,Integer amount,String callBackInfo) {
		if(!actualImpl.isInit()) {
			Toast.makeText(ctx, "sdk未初始化，不能调用支付", Toast.LENGTH_SHORT).show();
			Log.e("fastaccess","sdk未初始化，不能调用支付");
		}else{
			long curTime = System.currentTimeMillis();
			if(curTime>=lastPayTime+payCd) {
				// The timestamp is set before paying, so a call that then fails still starts the
				// cooldown.
				lastPayTime = curTime;
				//获取测试支付的金额
				try {
					// A test cap only lowers the amount: with cap 10, 500 becomes 10 and 5 stays
					// 5. A null amount with a cap present throws; like any exception from the
					// implementation's pay, it is logged here and the payment is dropped.
					Integer changeTestAmount = changeTestAmount(); 
					if(changeTestAmount!=null){
						if(amount>changeTestAmount) {
							amount = changeTestAmount;
						}
					}
					// A null userId selects the implementation's overload without a user id.
					if(userId==null) {
						actualImpl.pay(ctx, itemName, amount, callBackInfo);
					}else{
						actualImpl.pay(ctx, userId, itemName, amount, callBackInfo);
					}
				}catch(Exception e) {
					Log.e("fastaccess","changeTestAmount failed",e);
				}
			}else{
				Toast.makeText(ctx, "操作太频繁，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void onActivityResult(Context ctx,int requestCode, int resultCode, Intent data) {
		Log.d("fastaccess","onActivityResult");
		actualImpl.onActivityResult(ctx, requestCode, resultCode, data);
	}
	
	public void onCreate(Context ctx){
		Log.d("fastaccess","onCreate");
		actualImpl.onCreate(ctx);
	}
	
	public void onDestroy(Context ctx){
		Log.d("fastaccess","onDestroy");
		actualImpl.onDestroy(ctx);
	}
	
	public void onPause(Context ctx){
		Log.d("fastaccess","onPause");
		actualImpl.onPause(ctx);
		SmsPayVoidImpl.getInstance().onPause(ctx);
	}
	
	public void onRestart(Context ctx){
		Log.d("fastaccess","onRestart");
		actualImpl.onRestart(ctx);
	}
	
	public void onResume(Context ctx){
		Log.d("fastaccess","onResume");
		// Before init, the resume is ignored for both the implementation and the SMS path.
		if(actualImpl.isInit()) {
			actualImpl.onResume(ctx);
			SmsPayVoidImpl.getInstance().onResume(ctx);
		}
	}
	
	public void onStop(Context ctx){
		Log.d("fastaccess","onStop");
		actualImpl.onStop(ctx);
	}
	
	public void onStart(Context ctx) {
		Log.d("fastaccess","onStart");
		if(actualImpl.isInit()) {
			actualImpl.onStart(ctx);
		}
	}
	
	public void onConfigurationChanged(Context ctx,Configuration newConfig) {
		Log.d("fastaccess","onConfigurationChanged");
		actualImpl.onConfigurationChanged(ctx, newConfig);
	}
	
	public void setUserExtData(Context ctx,Map<String,String> obj) {
		Log.d("fastaccess","setUserExtData");
		actualImpl.setUserExtData(ctx, obj);
	}
	
	public void onNewIntent(Intent intent) {
		Log.d("fastaccess","onNewIntent");
		if(actualImpl.isInit()) {
			actualImpl.onNewIntent(intent);
		}
	}
	
	public ChannelInfo getChannelInfo(){
		return actualImpl.getChannelInfo();
	}
	
	public Context getCurrentContext() {
		return actualImpl.getCurrentContext();
	}
	
	public ServerInfos getServerList(Context ctx,String version){
		Log.d("fastaccess","getServerList");
		return actualImpl.getServerList(ctx, version);
	}
	
	public boolean selectServer(Context ctx,String serverId){
		Log.d("fastaccess","selectServer");
		return actualImpl.selectServer(ctx, serverId);
	}
	
	public int getBalance() {
		return actualImpl.getBalance();
	}
	
	public String getSdkVersion() {
		return actualImpl.getSdkVersion();
	}
	
	
	/**
	 * Checks marker files on external storage in order and returns the first match: the '.fen'
	 * file caps at 2, '.mao' at 10 and the bare name at 100. null means no cap.
	 */
	@SuppressLint("SdCardPath")
	protected Integer changeTestAmount(){
		String fileName = "pay_flag.belrevex";
		if(new File("/sdcard/"+fileName+".fen").exists()){
			return 2;
		}
		if(new File("/sdcard/"+fileName+".mao").exists()){
			return 10;
		}
		if(new File("/sdcard/"+fileName).exists()){
			return 100;
		}
		return null;
	}
}
