/*
 * Two outcomes of a login check, each carrying the full ReturnValue that wraps a
 * UserLoginResponse.
 */
package com.belrevex.open.fastaccess.channel;

/**
 * 登录验证的响应
 */
public interface IResponse {
	void callback(ReturnValue<UserLoginResponse> returnValue);

	void failed(ReturnValue<UserLoginResponse> returnValue);
}
