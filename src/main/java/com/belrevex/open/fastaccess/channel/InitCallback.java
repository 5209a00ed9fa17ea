/*
 * Game-side init result: success gets a version JSON string, and failure gets an error message.
 */
package com.belrevex.open.fastaccess.channel;

/**
 * 初始化回调，由游戏实现
 */
public interface InitCallback {
	void onInitSuccess(String versionJson);

	void onInitFail(String errorMsg);
}
