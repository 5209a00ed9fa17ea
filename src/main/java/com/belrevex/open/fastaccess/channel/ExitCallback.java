package com.belrevex.open.fastaccess.channel;

/**
 * 退出回调，由游戏实现
 */
public interface ExitCallback {
	/**
	 * 渠道有自己的退出界面，玩家已在渠道界面确认退出
	 */
	void onExitSuccess(String msg);

	/**
	 * 渠道无退出界面，由游戏弹出自己的退出界面
	 */
	void onCustomExit(String msg);
}
