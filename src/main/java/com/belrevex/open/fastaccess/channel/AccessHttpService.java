/*
 * Builds one shared set of device and build headers at startup and attaches them to every
 * synchronous or asynchronous request sent through the wrapped HttpService and AsyncHttpService.
 * init must run first: it creates both services and fills the static headers map, and every doGet,
 * doPost and doAsynncGet call reads those static fields. Overloads that take their own header map
 * first copy the shared headers over it through merge, so shared keys win. mergeHeader may then
 * stamp a clientTime value.
 */
package com.belrevex.open.fastaccess.channel;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.belrevex.open.fastaccess.channel.util.APNUtil;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpService;
import com.belrevex.open.fastaccess.channel.util.Loadding;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.OpenUDID.OpenUDID_manager;

/**
 * HttpService的行为
 */
public class AccessHttpService{
	private static Map<String, String> headers = new HashMap<String, String>();
	private static HttpService httpService;
	private static AsyncHttpService asyncHttpService;
	private static Boolean isInit = false; 
	private static long differTime;
	
	public static synchronized void init(Context context,BuildPackageInfo buildPackageInfo,int readTimeout,int connectTimeout,int triedCount) {
		// The flag is set before any work, so a later call returns at once even when the first
		// call threw and only logged inside the try.
		if(isInit) return;
		isInit = true;
		try {
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			httpService = new HttpService(readTimeout,connectTimeout,triedCount);
			asyncHttpService = new AsyncHttpService(readTimeout,connectTimeout,triedCount);
			OpenUDID_manager.sync(context);
			String udid = null;
			if (OpenUDID_manager.isInitialized()) {
				udid = OpenUDID_manager.getOpenUDID();
			}
			String imei = null;
			try {
				imei = tm.getDeviceId();
			}catch(Exception e) {
				Log.w("fastaccess","读取imei失败," + e.getMessage());
			}
			// Identifier fallback: OpenUDID when available, else the IMEI, else the ANDROID_ID
			// setting. The imei header is still written separately and may be null, which HashMap
			// accepts.
			if(udid == null) {
				udid = imei;
				if(udid == null) {
					udid = Settings.Secure.getString(context.getContentResolver(),
							Settings.Secure.ANDROID_ID); 
				}
			}
			headers.put("clientVersion", getVersionCode(context)+"");
			headers.put("udid", udid);
			headers.put("imei", imei);
			headers.put("channel", buildPackageInfo.getChannelInfo().getChannel());
			headers.put("developerUid", String.valueOf(buildPackageInfo.getDeveloperUid()));
			headers.put("productId", String.valueOf(buildPackageInfo.getProductId()));
			headers.put("channelId", String.valueOf(buildPackageInfo.getChannelInfo().getId()));
			headers.put("os", "android");
			headers.put("osVersion", String.valueOf(android.os.Build.VERSION.SDK_INT));
			headers.put("model", android.os.Build.MODEL);
			headers.put("version", String.valueOf(buildPackageInfo.getVersion()));
			headers.put("packageId", String.valueOf(buildPackageInfo.getBuildPackageId()));
			// URL-encoded as UTF-8, so non-ASCII operator names travel as percent escapes and a
			// space becomes '+'.
			headers.put("operator", URLEncoder.encode(tm.getNetworkOperatorName(),"UTF-8"));	
			try {
				// Kept in its own try, so a failure only leaves the networkType key absent instead
				// of reaching the outer handler.
				headers.put("networkType", APNUtil.getNetworkType(context));
			}catch(Exception e) {
				Log.w("fastaccess","APNUtil.getNetworkType失败," + e.getMessage());
			}
		}catch(Exception e) {
			Log.e("fastaccess","AccessHttpService初始化失败", e);
		}
	}
	
	/**
	 * Returns 0 when the package manager cannot find this package.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}
	
	public static String getUDID() {
		return headers.get("udid");
	}
	
	/**
	 * Returns the live shared map, not a copy, so a caller's changes affect every later request.
	 */
	public static Map<String, String> getHeaders(){
		return headers;
	}
	
	public static String doGet(String url) {
		return httpService.doGet(url, mergeHeader(headers));
	}
	public static String doGet(HttpService httpService,String url) {
		return httpService.doGet(url, mergeHeader(headers));
	}
	
	public static void doAsynncGet(String url,Loadding loadding,AsyncHttpResponse responeHandler) {
		asyncHttpService.doGet(url, null,mergeHeader(headers), loadding, responeHandler);
	}
	
	/**
	 * Keys are appended as they are, values are UTF-8 encoded (or raw if encoding is unsupported),
	 * and pairs are joined by '&' in the map's iteration order. For example, {a="x y"} gives
	 * "a=x+y". params must not be null.
	 */
	public static void doAsynncGet(String url,Map<String,String> params,Loadding loadding,AsyncHttpResponse responeHandler) {
		
		StringBuilder sb = new StringBuilder();
		for(Map.Entry<String, String> entry:params.entrySet()) {
			if(sb.length() != 0) {
				sb.append("&");
			}
			try {
				sb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(),"UTF-8"));
			}catch(UnsupportedEncodingException e) {
				sb.append(entry.getKey()).append("=").append(entry.getValue());
			}
		}
		
		asyncHttpService.doGet(url, sb.toString(),mergeHeader(headers), loadding, responeHandler);
	}
	
	public static String doGet(String url,Map<String,String> _headers) {
		return httpService.doGet(url, mergeHeader(merge(_headers)));
	}
	
	public static String doGet(String url,Map<String,String> params,Map<String,String> _headers) {
		return httpService.doGet(url, params, mergeHeader(merge(_headers)));
	}
	
	/**
	 * Copies the shared headers into the caller's map and mutates it, so on a key clash the shared
	 * value wins. A null map is replaced by a fresh one.
	 */
	private static Map<String,String> merge(Map<String,String> _headers) { 
		if(_headers == null) {
			_headers = new HashMap<String, String>();
		}
		_headers.putAll(headers);  
		return _headers;
	} 
	
	public static String doPost(String url, String postData,Map<String,String> _headers) {
		return httpService.doPost(url, postData, mergeHeader(merge(_headers)));
	}
	public static String doPost(String url, Map<String,String> params,Map<String,String> _headers) {
		return httpService.doPost(url, params, mergeHeader(merge(_headers)));
	}
	
	public static String doPost(String url, String postData) {
		return httpService.doPost(url, postData, mergeHeader(headers));
	}
	
	public static String doPost(String url, Map<String,String> params) {
		return httpService.doPost(url, params, mergeHeader(headers));
	}
	
	/**
	 * Adds clientTime as now minus differTime only when differTime is positive: now 10000 with
	 * differTime 2000 gives "8000". When given the shared map, as the plain doGet and doPost
	 * overloads do, the key is written into that shared map.
	 */
	private static Map<String,String> mergeHeader(Map<String,String> headers) {
		if(headers == null) {
			headers = new HashMap<String,String>();
		}
		if(differTime > 0) {
			headers.put("clientTime", (System.currentTimeMillis() - differTime) + "");
		}
		return headers;
	}
	
}
