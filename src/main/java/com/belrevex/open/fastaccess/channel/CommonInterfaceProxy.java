/*
 * Dynamic-proxy handler around a channel interface object. It blocks pay and login until the
 * target reports isInit true, and caps pay amounts when a test flag file exists. It also wraps the
 * callback given to applicationInit in a second handler, so that callback's onInitSuccess first
 * calls initSuccess on the channel target. Every other call passes straight to the target.
 */
package com.belrevex.open.fastaccess.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class CommonInterfaceProxy<T> implements InvocationHandler {

	public CommonInterfaceProxy(T target,Context context,Object obj) {
		super();
		this.target = target;
		this.extendObj = obj;
		this.context = context;
	}

	private T target;
	private Object extendObj;
	private Context context;

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		String mName = method.getName();
		
		// 未初始化之前不能调用pay或login
		if (mName.equals("pay") || mName.equals("login")) {
			// The target's class needs a public no-argument isInit returning Boolean; a blocked
			// call returns null without reaching the target.
			Method m = this.target.getClass().getMethod("isInit");
			boolean init = (Boolean) m.invoke(this.target);
			if (!init) {
				if (mName.equals("pay")) {
					Log.e("fastaccess", "sdk未初始化，不能调用支付");
				}
				if (mName.equals("login")) {
					Log.e("fastaccess", "sdk未初始化，不能调用登录");
				}
				return null;
			}
		}
		
		// 测试时按标记文件降低支付金额
		if (mName.equals("pay") ) {
			try {
				Integer changeTestAmount = changeTestAmount();
				if (changeTestAmount != null) {
					// The amount is the second-to-last argument and must be an Integer. For
					// example, 600 with the .mao flag file becomes 10, while 5 stays 5. Any
					// failure is logged and the amount is left as it was.
					int amount = (Integer) args[args.length - 2];
					if (amount > changeTestAmount) {
						args[args.length - 2] = changeTestAmount;
					}
				}
			} catch (Exception e) {
				Log.e("fastaccess", "changeTestAmount failed", e);
			}
		}
		
		if (mName.equals("applicationInit")) {
			InitCallback ic = (InitCallback) args[1];
			// The nested handler's extendObj is this target, which the onInitSuccess branch below
			// relies on.
			args[1] = new CommonInterfaceProxy<>(ic, context, this.target).getProxy();
		}
		if (mName.equals("onInitSuccess")) {
			Method m = this.extendObj.getClass().getMethod("initSuccess");
			m.invoke(this.extendObj);
		}
		return method.invoke(this.target, args);
	}

	@SuppressWarnings("unchecked")
	public T getProxy() {
		// getInterfaces lists only interfaces declared by the target's own class, so that class
		// must declare T itself or the cast fails.
		return (T) Proxy.newProxyInstance(Thread.currentThread()
				.getContextClassLoader(), this.target.getClass()
				.getInterfaces(), this);
	}

	@SuppressLint("SdCardPath")
	protected Integer changeTestAmount() {
		String FILE_NAME = "pay_flag.belrevex"; //请勿修改
		// Flag files are checked in this order and the first one found wins; null means no cap.
		if (new File("/sdcard/" + FILE_NAME + ".fen").exists()) {
			return 2;
		}

		if (new File("/sdcard/" + FILE_NAME + ".mao").exists()) {
			return 10;
		}

		if (new File("/sdcard/" + FILE_NAME).exists()) {
			return 100;
		}
		return null;
	}
	
}
