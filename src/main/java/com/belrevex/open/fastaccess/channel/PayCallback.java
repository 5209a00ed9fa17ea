/*
 * Game-side payment outcome, with one message string for each branch.
 */
package com.belrevex.open.fastaccess.channel;

/**
 * 支付回调，由游戏实现
 */
public interface PayCallback {
	void onSuccess(String successMsg);

	void onFail(String failMsg);
}
