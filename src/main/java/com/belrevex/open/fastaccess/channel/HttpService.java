/*
 * Blocking client built on HttpURLConnection: each call makes up to triedCount attempts with the
 * configured timeouts. It returns the first response body decoded as UTF-8, or null when every
 * attempt fails. GET variants append URL-encoded parameters to the query, and POST variants send
 * them as a form body. Every URL has unsafe characters percent-encoded before it is opened, and
 * because the calls block, they must run off the Android main thread.
 */
package com.belrevex.open.fastaccess.channel;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步的HTTP请求，失败时重试，全部失败返回null
 */
public class HttpService {
	/**
	 * Timeouts are in milliseconds, as HttpURLConnection takes them. triedCount is the total
	 * number of attempts, so a value of 0 or less makes every request return null without
	 * connecting.
	 */
	private int readTimeout;
	private int connectTimeout;
	private int triedCount;

	public HttpService(int readTimeout, int connectTimeout, int triedCount) {
		this.readTimeout = readTimeout;
		this.connectTimeout = connectTimeout;
		this.triedCount = triedCount;
	}

	public String doGet(String url, Map<String, String> headers) {
		return request("GET", url, null, headers);
	}

	public String doGet(String url, Map<String, String> params, Map<String, String> headers) {
		String query = toQuery(params);
		// An empty or null map leaves the URL unchanged. Otherwise a '?' is added if none exists,
		// nothing is added after a trailing '?' or '&', and '&' is added in every other case. For
		// example, a/b?x=1 plus y=2 becomes a/b?x=1&y=2.
		if (query.length() > 0) {
			if (!url.contains("?")) {
				url += "?";
			} else if (!url.endsWith("?") && !url.endsWith("&")) {
				url += "&";
			}
			url += query;
		}
		return request("GET", url, null, headers);
	}

	public String doPost(String url, String postData, Map<String, String> headers) {
		return request("POST", url, postData, headers);
	}

	public String doPost(String url, Map<String, String> params, Map<String, String> headers) {
		return request("POST", url, toQuery(params), headers);
	}

	/**
	 * Pairs are joined by '&' in the map's iteration order. Only values are encoded, keys are used
	 * as given, and a null value becomes empty, so {name: null} gives name=.
	 */
	private static String toQuery(Map<String, String> params) {
		if (params == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() != 0) {
				sb.append("&");
			}
			String value = entry.getValue() == null ? "" : entry.getValue();
			try {
				sb.append(entry.getKey()).append("=").append(URLEncoder.encode(value, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				sb.append(entry.getKey()).append("=").append(value);
			}
		}
		return sb.toString();
	}

	/**
	 * 与Android的HttpURLConnection一样，把URL中不合法的字符(如callBackInfo中的"|")编码后再请求
	 */
	private static String encodeIllegalChars(String url) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			// Bytes of multibyte UTF-8 characters are negative in Java and are always escaped, as
			// are the listed ASCII characters. For example, '|' becomes %7C and the byte 0xE4
			// becomes %E4 via b & 0xFF. A '%' is not in the list, so escapes already in the URL
			// survive.
			if (b < 0 || " \"<>^`{|}".indexOf(b) >= 0) {
				sb.append(String.format("%%%02X", b & 0xFF));
			} else {
				sb.append((char) b);
			}
		}
		return sb.toString();
	}

	private String request(String method, String url, String postData, Map<String, String> headers) {
		// Each attempt opens a fresh connection. getInputStream throws for HTTP 4xx and 5xx
		// statuses, so those are logged and retried like network failures, and no error body is
		// ever returned.
		for (int i = 0; i < triedCount; i++) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(encodeIllegalChars(url)).openConnection();
				conn.setRequestMethod(method);
				conn.setReadTimeout(readTimeout);
				conn.setConnectTimeout(connectTimeout);
				if (headers != null) {
					for (Map.Entry<String, String> header : headers.entrySet()) {
						if (header.getValue() != null) {
							conn.setRequestProperty(header.getKey(), header.getValue());
						}
					}
				}
				if (postData != null) {
					conn.setDoOutput(true);
					// Every body is labelled as a form, including a raw string passed to the
					// postData overload.
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream os = conn.getOutputStream();
					os.write(postData.getBytes("UTF-8"));
					os.close();
				}
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer)) != -1) {
					body.write(buffer, 0, len);
				}
				is.close();
				return body.toString("UTF-8");
			} catch (Exception e) {
				Log.w("fastaccess", "HttpService第" + (i + 1) + "次请求失败:" + url, e);
			} finally {
				// The connection is disconnected after every attempt, whether it succeeded or
				// failed, before the next retry or the return.
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return null;
	}
}
