package com.belrevex.open.fastaccess.channel.util;

/**
 * 异步请求的响应，在UI线程回调
 */
public interface AsyncHttpResponse {
	/**
	 * @param status 1:服务器有响应 0:请求失败
	 * @param msg 响应内容，请求失败时为null
	 */
	void getMsg(int status, String msg);
}
