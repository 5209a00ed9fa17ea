/*
 * Holds the fallback channel configuration as one JSON string. It has the same shape a
 * channel_config.json carries: channelInfo plus product, build, version, statistics and the two
 * endpoint fields.
 */
package com.belrevex.sdk.common;

public class Constants {
	/**
	 * 游戏未提供assets/channel_config.json时使用的配置：fastaccess测试渠道(母包)，
	 * 接入服务器与计费服务器指向本机的测试服务(stubs/中的SdkBackendStub)
	 */
	public static final String defaultJsonConfig = "{"
			+ "\"channelInfo\":{\"id\":1,\"channel\":\"fastaccess\",\"productId\":1,"
			+ "\"packageName\":\"com.belrevex.fastaccess\",\"channelName\":\"fastaccess\",\"extendInfo\":\"{}\"},"
			+ "\"productId\":1,\"buildPackageId\":1,\"developerUid\":1,\"version\":\"2.1\",\"statisticParas\":\"\","
			+ "\"accessOpenApiUrl\":\"http://localhost:18686/access\","
			+ "\"chargeOpenApiUrl\":\"http://localhost:18686/charge\"}";
}
