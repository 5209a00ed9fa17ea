/*
 * Serializable bean describing a channel, with plain getters and setters over its fields and no
 * logic.
 */
package com.belrevex.open.fastaccess.channel;

import java.io.Serializable;

/**
 * 渠道信息，由fastjson从channel_config.json的channelInfo填充
 */
public class ChannelInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Boxed Integer types let a missing JSON key stay null instead of becoming 0.
	 */
	private Integer id;
	private String channel;
	private Integer productId;
	private String packageName;
	private String channelName;
	private String extendInfo;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public Integer getProductId() {
		return productId;
	}

	public void setProductId(Integer productId) {
		this.productId = productId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getExtendInfo() {
		return extendInfo;
	}

	public void setExtendInfo(String extendInfo) {
		this.extendInfo = extendInfo;
	}
}
