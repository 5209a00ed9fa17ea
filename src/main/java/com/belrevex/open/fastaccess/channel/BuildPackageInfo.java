/*
 * Holds the per-build configuration of a channel package (service base URLs, the ChannelInfo and
 * numeric ids) and derives request URLs and reflection class names from them. The URL setters
 * strip one trailing slash so the getters can append paths starting with '/'. The class-name
 * getters prefix channels that start with a digit so the result is a legal Java identifier.
 * channelInfo must be set before any derived getter, since each one reads it.
 */
package com.belrevex.open.fastaccess.channel;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BuildPackageInfo implements Serializable{
	private static final long serialVersionUID = 7744887357656198045L;
	private ChannelInfo channelInfo;
	private String accessOpenApiUrl;
	private String chargeOpenApiUrl;
	private String forumOpenApiUrl;
	private String community_front; 
	private String community_back;
	private String version;
	private Integer buildPackageId;
	private Integer productId;
	private Long developerUid;
	private String statisticParas;
	
	private static String LOGIN_VALIDATE_URL_PATH = "/login/loginByChannel.hl";
	private static String NOTIFY_URL_PATH = "/validate_%s.hl";
	private static String CHANNEL_EXTEND_INFO_ClASS_NAME = "com.belrevex.fastaccess.provider.access.channel.%sChannelInfo";
	private static String CHANNEL_INFO_ClASS_NAME = "com.belrevex.fastaccess.provider.access.channel.ChannelInfo";
	/**
	 * Two %s slots: the lower-cased channel as a package segment and the upper-cased channel as
	 * the class-name prefix. Channel "Abc" yields ...impl.abc.ABCChannelInterfaceImpl.
	 */
	private static String CHANNEL_INTERFACE_IMPL_ClASS_NAME = "com.belrevex.open.fastaccess.channel.impl.%s.%sChannelInterfaceImpl";
	public BuildPackageInfo() {
	}
	
	/**
	 * Joins the access base with the login path and a channel query: base B, id 5 and channel
	 * "abc" give B/login/loginByChannel.hl?channelId=5&channel=abc. The channel value is not
	 * URL-encoded.
	 */
	public String getLoginValidateUrl() {
		return accessOpenApiUrl+ LOGIN_VALIDATE_URL_PATH+"?channelId="+channelInfo.getId()+"&channel="+channelInfo.getChannel();
	}
	
	/**
	 * Channel "abc" gives the charge base followed by /validate_abc.hl.
	 */
	public String getNotifyUrl() {
		return chargeOpenApiUrl+ String.format(NOTIFY_URL_PATH, channelInfo.getChannel());
	}
	
	public String getChannelInterfaceImplClassName() {
		return String.format(CHANNEL_INTERFACE_IMPL_ClASS_NAME, getOriginValue(channelInfo.getChannel()).toLowerCase(),getOriginValue(channelInfo.getChannel()).toUpperCase());
	}
	
	public String getChannelExtenInfoClassName() {
		// Uses the upper-cased, possibly prefixed channel, so "abc" yields
		// ...channel.ABCChannelInfo.
		return String.format(CHANNEL_EXTEND_INFO_ClASS_NAME, getOriginValue(channelInfo.getChannel()).toUpperCase());
	}
	
	public String getChannelInfoClassName() {
		return CHANNEL_INFO_ClASS_NAME;
	}
	

	public ChannelInfo getChannelInfo() {
		return channelInfo;
	}

	public void setChannelInfo(ChannelInfo channelInfo) {
		this.channelInfo = channelInfo;
	}
	
	/**
	 * True when the string starts with at least one digit, because matches() must cover the whole
	 * string and '.*' takes the rest. "7abc" and "1" match; "a7" does not.
	 */
	public static boolean isNumber(String str) {
		Pattern pattern = Pattern.compile("[0-9]+.*");
		Matcher match = pattern.matcher(str);
		return match.matches();
	}

	public String getAccessOpenApiUrl() {
		return accessOpenApiUrl;
	}

	public void setAccessOpenApiUrl(String accessOpenApiUrl) {
		this.accessOpenApiUrl = removeLastSeparator(accessOpenApiUrl);
	}

	public String getChargeOpenApiUrl() {
		return chargeOpenApiUrl;
	}
	public void setChargeOpenApiUrl(String chargeOpenApiUrl) {
		this.chargeOpenApiUrl = removeLastSeparator(chargeOpenApiUrl);
	}

	public String getForumOpenApiUrl() {
		return forumOpenApiUrl;
	}
	
	public void setForumOpenApiUrl(String forumOpenApiUrl) {
		this.forumOpenApiUrl = removeLastSeparator(forumOpenApiUrl);
	}

	public String getCommunity_back() {
		return community_back;
	}

	public void setCommunity_back(String community_back) {
		this.community_back = community_back;
	}

	public String getCommunity_front() {
		return community_front;
	}

	public void setCommunity_front(String community_front) {
		this.community_front = community_front;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	public static void main(String[] args) {
		System.out.println(isNumber("1"));
	}
	
	/**
	 * 以数字开头的渠道名前加"_"前缀,用于拼接类名
	 */
	private String getOriginValue(String channel) {
		// "7abc" becomes "_7abc", so the impl class name becomes
		// ...impl._7abc._7ABCChannelInterfaceImpl.
		return isNumber(channel)?"_"+channel:channel;
	}
	
	/**
	 * Removes only one trailing '/', so "B//" becomes "B/". The argument must not be null.
	 */
	private String removeLastSeparator(String str) {
		if(str.endsWith("/")) {
			return str.substring(0, str.length()-1);
		}
		return str;
	}

	public Integer getBuildPackageId() {
		return buildPackageId;
	}

	public void setBuildPackageId(Integer packageId) {
		this.buildPackageId = packageId;
	}

	public Integer getProductId() {
		return productId;
	}

	public void setProductId(Integer productId) {
		this.productId = productId;
	}

	public Long getDeveloperUid() {
		return developerUid;
	}

	public void setDeveloperUid(Long developerUid) {
		this.developerUid = developerUid;
	}

	public String getStatisticParas() {
		return statisticParas;
	}

	public void setStatisticParas(String statisticParas) {
		this.statisticParas = statisticParas;
	}
	
}
