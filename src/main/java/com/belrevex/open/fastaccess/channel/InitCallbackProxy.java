/*
 * Wraps an app's InitCallback and forwards failures unchanged. On success it first marks the
 * channel implementation initialized, then passes the real callback and the version JSON to
 * AbstractChannelInterfaceImpl.updateSdkVersion instead of calling the callback's onInitSuccess
 * directly.
 */
package com.belrevex.open.fastaccess.channel;

import android.content.Context;
import android.util.Log;

public class InitCallbackProxy implements InitCallback{
	private InitCallback actualImpl;
	private AbstractChannelInterfaceImpl abstractChannelInterfaceImpl;
	private Context context;
	public InitCallbackProxy(Context context,InitCallback actualImpl,
			AbstractChannelInterfaceImpl abstractChannelInterfaceImpl) {
		super();
		this.actualImpl = actualImpl;
		this.abstractChannelInterfaceImpl = abstractChannelInterfaceImpl;
		this.context = context;
	}

	@Override
	public void onInitFail(String errorMsg) {
		Log.d("fastaccess", "onInitFail");
		this.actualImpl.onInitFail(errorMsg);
	}

	@Override
	public void onInitSuccess(String versionJson) {
		Log.d("fastaccess", "onInitSuccess");
		this.abstractChannelInterfaceImpl.initSuccess();
		AbstractChannelInterfaceImpl.updateSdkVersion(this.context,this.actualImpl, versionJson);
	}

}
