/*
 * Single hook through which work is scheduled as a Runnable on a thread the game controls.
 */
package com.belrevex.open.fastaccess.proxy;

/**
 * 游戏的GL线程，由游戏实现并在FastSdk.init时传入
 */
public interface HandlerThreadRunner {
	void runOnThread(Runnable runnable);
}
