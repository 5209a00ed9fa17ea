/*
 * Builder-style GET that sends AccessHttpService's headers through AsyncHttpService. It uses a 20
 * s read timeout and a 12 s connect timeout and shows no loading dialog.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.app.Activity;

import com.belrevex.open.fastaccess.channel.AccessHttpService;

/**
 * 带SDK公共请求头的异步GET，结果在Activity的UI线程回调
 */
public class HttpTask {
	private AsyncHttpResponse response;
	private String url;
	/**
	 * Total number of attempts, 3 by default; a value of 1 means no retry.
	 */
	private int retiesTimes = 3;

	public HttpTask(Activity activity, AsyncHttpResponse response) {
		this.response = response;
	}

	public HttpTask setUrl(String url) {
		this.url = url;
		return this;
	}

	public HttpTask setRetiesTimes(int retiesTimes) {
		this.retiesTimes = retiesTimes;
		return this;
	}

	public void execute() {
		new AsyncHttpService(20 * 1000, 12 * 1000, retiesTimes).doGet(url, null, AccessHttpService.getHeaders(), null, response);
	}
}
