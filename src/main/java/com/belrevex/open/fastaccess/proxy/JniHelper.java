/*
 * Static holder filled by prepared(). Each call overwrites both the Activity and the channel
 * interface, so the latest call wins.
 */
package com.belrevex.open.fastaccess.proxy;

import android.app.Activity;

import com.belrevex.open.fastaccess.channel.ChannelInterface;

/**
 * 供native层调用：保存游戏的Activity和渠道接口
 */
public class JniHelper {
	private static Activity activity;
	private static ChannelInterface channelInterface;

	public static void prepared(Activity activity, ChannelInterface channelInterface) {
		JniHelper.activity = activity;
		JniHelper.channelInterface = channelInterface;
	}
}
