/*
 * Singleton SMS-billing handler: its lifecycle methods do nothing, and pay always reports failure.
 */
package com.belrevex.open.fastaccess.channel;

import android.content.Context;
import android.util.Log;

/**
 * 计费点(短信)支付的空实现：本包未集成短信计费，支付一律回调失败
 */
public class SmsPayVoidImpl {
	private static final SmsPayVoidImpl instance = new SmsPayVoidImpl();

	private SmsPayVoidImpl() {
	}

	public static SmsPayVoidImpl getInstance() {
		return instance;
	}

	public void init(Context ctx, InitCallback initCB, PayCallback payCB) {
	}

	public void exit(Context ctx, Object parsObj, ExitCallback exitCB) {
	}

	public void onPause(Context ctx) {
	}

	public void onResume(Context ctx) {
	}

	public void pay(Context ctx, String userId, String itemName, Integer amount, String payId, String callBackInfo,
			AbstractChannelInterfaceImpl actualImpl) {
		Log.w("fastaccess", "未集成短信计费，payId=" + payId + ",callBackInfo=" + callBackInfo);
		// The failure goes to the payCallback held by the calling channel implementation, so the
		// game hears of it through its usual PayCallback. actualImpl and its callback must
		// therefore be set.
		actualImpl.payCallback.onFail("当前渠道包未集成计费点支付");
	}
}
