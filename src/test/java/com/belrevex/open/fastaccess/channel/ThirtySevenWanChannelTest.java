/*
 * Runs the 37wan channel against the local backend and SQwanCore. Login, logout and in-SDK account
 * switch each end in a loginByChannel check whose sessionId carries the channel token and config
 * values. The tests also cover pay bounds, role submission and exit.
 */
package com.belrevex.open.fastaccess.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.sqwan.msdk.SQwanCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** The 37wan channel created from its config as getCurrentSingleton does, behind ChannelInterfaceProxy. */
@RunWith(RobolectricTestRunner.class)
public class ThirtySevenWanChannelTest extends SdkTestSupport {
	/**
	 * extendInfo is JSON held as a string inside the JSON, which gives appKey k37. The URLs use
	 * the backend's default port 18686.
	 */
	private static final String CONFIG = "{\"channelInfo\":{\"id\":2,\"channel\":\"37wan\",\"productId\":1,\"channelName\":\"37wan\","
			+ "\"extendInfo\":\"{\\\"appKey\\\":\\\"k37\\\",\\\"gameId\\\":\\\"1001\\\",\\\"ratio\\\":\\\"10\\\"}\"},"
			+ "\"productId\":1,\"accessOpenApiUrl\":\"http://localhost:18686/access\",\"chargeOpenApiUrl\":\"http://localhost:18686/charge\"}";
	private AbstractChannelInterfaceImpl impl;
	private ChannelInterface sdk;

	@Before
	public void setUpChannel() throws Exception {
		BuildPackageInfo info = JSON.parseObject(CONFIG, BuildPackageInfo.class);
		// FastSdk.init is not used, so the HTTP service is set up with this config here.
		AccessHttpService.init(game, info, 20 * 1000, 12 * 1000, 3);
		impl = (AbstractChannelInterfaceImpl) Class.forName(info.getChannelInterfaceImplClassName())
				.getConstructor(BuildPackageInfo.class).newInstance(info);
		sdk = new ChannelInterfaceProxy(impl);
		sdk.onCreate(game);
		sdk.applicationInit(game, recorder, recorder, recorder);
	}

	@Test
	public void loginValidatesChannelSessionAndLogoutOrSdkSwitchStartsANewOne() throws Exception {
		// This channel's init needs no dialog click: onInitSuccess is already recorded after
		// setUp.
		assertEquals("[onInitSuccess]", recorder.events.toString());
		sdk.login(game, null);
		SdkTestSupport.await(() -> recorder.events.size() == 2);
		assertEquals("[onInitSuccess, onLoginSuccess]", recorder.events.toString());
		Long uid = recorder.user.getUid();
		Map<String, String> check = server.received("/access/login/loginByChannel.hl").get(0);
		assertEquals("37wan", check.get("channel"));
		// A matching sessionId looks like tok|null|k37|1|42: the channel token, null, the appKey,
		// 1 and a number.
		assertTrue(check.get("sessionId").matches("[^|]+\\|null\\|k37\\|1\\|[0-9]+"));

		// Logout logs in again on its own. The backend maps channel|account to one uid, so the uid
		// stays the same.
		sdk.logout(game, null);
		SdkTestSupport.await(() -> recorder.events.size() == 4);
		assertEquals("[onInitSuccess, onLoginSuccess, onLogout, onLoginSuccess]", recorder.events.toString());
		assertEquals(uid, recorder.user.getUid());

		// The switch yields a new token, so the third loginByChannel check gives a new account and
		// uid.
		Bundle switched = SQwanCore.getInstance().switchAccountInSdk();
		SdkTestSupport.await(() -> recorder.events.size() == 6);
		assertEquals("[onLogout, onLoginSuccess]", recorder.events.subList(4, 6).toString());
		assertNotEquals(uid, recorder.user.getUid());
		assertTrue(server.received("/access/login/loginByChannel.hl").get(2).get("sessionId").startsWith(switched.getString("token") + "|"));

		// The backend splits its query on & and URL-decodes each value. This value, with +, /, &
		// and |, arrives unchanged only if it is encoded on the way out.
		impl.sessionId = "a+b/c&d|null|k37|1|5";
		impl.validateSid(game, null);
		SdkTestSupport.await(() -> server.received("/access/login/loginByChannel.hl").size() == 4);
		assertEquals("a+b/c&d|null|k37|1|5", server.received("/access/login/loginByChannel.hl").get(3).get("sessionId"));
	}

	@Test
	public void payFailsAndOutOfRangeAmountOnlyToasts() {
		sdk.pay(game, "钻石", 1000, "cb");
		assertEquals("[onInitSuccess, onFail]", recorder.events.toString());
		assertTrue(recorder.lastMsg.startsWith("充值失败"));

		// Called on the impl directly, 50 fails the amount bounds check, so only a toast appears
		// and no event is added.
		impl.pay(game, "钻石", 50, "cb");
		assertEquals("支付金额不能小于1元或大于1000元", ShadowToast.getTextOfLatestToast());
		assertEquals(2, recorder.events.size());
	}

	@Test
	public void setUserExtDataSubmitsRoleName() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("ACTION", "1");
		data.put("ROLE_ID", "r1");
		data.put("ROLE_NAME", "王五");
		data.put("ROLE_LEVEL", "8");
		sdk.setUserExtData(game, data);
		boolean submitted = false;
		// Any one log line under the fastaccess tag that holds both values is enough.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("fastaccess")) {
			submitted |= item.msg.startsWith("SQwanCore.submitRoleInfo") && item.msg.contains("roleName=王五") && item.msg.contains("roleLevel=8");
		}
		assertTrue(submitted);
	}

	@Test
	public void exitAnswersExitSuccess() {
		sdk.exit(game, null, recorder);
		assertEquals("[onInitSuccess, onExitSuccess]", recorder.events.toString());
	}
}
