/*
 * Game-side login events: success gets the user, failure gets the whole server ReturnValue with
 * its code and desc, and logout gets only the custom object.
 */
package com.belrevex.open.fastaccess.channel;

/**
 * 登录回调，由游戏实现
 */
public interface LoginCallback {
	void onLoginSuccess(UserLoginResponse userLoginResponse, Object customObj);

	void onLoginFailed(ReturnValue<UserLoginResponse> returnValue, Object customObj);

	void onLogout(Object customObj);
}
