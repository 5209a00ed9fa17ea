/*
 * Bean for a logged-in user, holding the uid, channelUid, accessToken and channel values from the
 * server's reply.
 */
package com.belrevex.open.fastaccess.channel;

/**
 * 登录成功后接入服务器返回的用户，由fastjson填充
 */
public class UserLoginResponse {
	/**
	 * A boxed Long: unboxing it, as FastAccessChannelTest does with (long) getUid(), throws if the
	 * reply had no uid.
	 */
	private Long uid;
	private String channelUid;
	private String accessToken;
	private String channel;

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public String getChannelUid() {
		return channelUid;
	}

	public void setChannelUid(String channelUid) {
		this.channelUid = channelUid;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
}
