/*
 * Runs one blocking HttpService GET on a new thread for each call. The loading dialog's show and
 * dismiss, and the result callback, are all posted to a Handler on the main looper, so UI work and
 * the callback run on the main thread.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.os.Handler;
import android.os.Looper;

import com.belrevex.open.fastaccess.channel.HttpService;

import java.util.Map;

/**
 * 在后台线程执行GET请求，请求期间显示Loadding，结果在UI线程回调
 */
public class AsyncHttpService {
	private HttpService httpService;

	public AsyncHttpService(int readTimeout, int connectTimeout, int triedCount) {
		httpService = new HttpService(readTimeout, connectTimeout, triedCount);
	}

	public void doGet(final String url, final String query, final Map<String, String> headers, final Loadding loadding,
			final AsyncHttpResponse responseHandler) {
		// show is posted here, before the thread starts, and dismiss is posted later to the same
		// queue, so show always runs first. Posting also lets doGet be called from any thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		if (loadding != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					loadding.show();
				}
			});
		}
		new Thread("AsyncHttpService") {
			@Override
			public void run() {
				// For example, url a?x=1 with query y=2 becomes a?x=1&y=2. A null or empty query
				// sends url unchanged.
				String fullUrl = Strings.isNullOrEmpty(query) ? url : url + (url.contains("?") ? "&" : "?") + query;
				final String result = httpService.doGet(fullUrl, headers);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (loadding != null) {
							loadding.dismiss();
						}
						// Status is 1 whenever a body arrived, even if that body is an
						// application-level error, and 0 only when every attempt failed.
						responseHandler.getMsg(result == null ? 0 : 1, result);
					}
				});
			}
		}.start();
	}
}
