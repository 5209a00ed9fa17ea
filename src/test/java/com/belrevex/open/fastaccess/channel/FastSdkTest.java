/*
 * Exercises the fastaccess channel after a full FastSdk init, against the local backend started
 * for each test. Each test reads back what the backend received, the toasts shown and the
 * callbacks the recorder logged. The cases cover pay throttling, a dead server, unpaid orders,
 * role data defaults, exit tracking, the generic proxy, class naming and async HTTP.
 */
package com.belrevex.open.fastaccess.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.belrevex.open.fastaccess.channel.impl.fastaccess.FASTACCESSChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.Loadding;
import com.belrevex.sdk.activity.FastAccessNotifyActivity;
import com.belrevex.sdk.common.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FastSdkTest extends SdkTestSupport {
	private ChannelInterface sdk;

	@Before
	public void setUpChannel() throws Exception {
		sdk = SdkTestSupport.initSdk(game, recorder);
	}

	@Test
	public void payAllowsOneOrderPerFiveSeconds() {
		// The first pay reaches the backend and opens the notify screen. An immediate second pay
		// is refused with the too-frequent toast, so exactly one order is posted and onSuccess
		// fires once.
		sdk.pay(game, "钻石", 100, "cb");
		assertEquals(FastAccessNotifyActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		sdk.pay(game, "钻石", 100, "cb");
		assertEquals("操作太频繁，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.received("/charge/validate_belrevex.hl").size());
		assertEquals("[onInitSuccess, onSuccess]", recorder.events.toString());
	}

	@Test
	public void payWithNoServerAnswerToastsTimeout() throws Exception {
		// With the server down the request fails and the timeout toast shows. The server is
		// restarted because @After stops it again.
		server.stop();
		FASTACCESSChannelInterfaceImpl.instance.pay(game, "钻石", 100, "cb");
		assertEquals("请求超时，请稍后再试！", ShadowToast.getTextOfLatestToast());
		server.start();
	}

	@Test
	public void payWithPayIdAnswersUnpaid() {
		// The backend never marks an order paid, so paying with a pay id ends in onFail.
		sdk.pay(game, "u1", "role", 100, "payId1", "cb");
		assertEquals("[onInitSuccess, onFail]", recorder.events.toString());
	}

	@Test
	public void setUserExtDataFillsDefaultsAndToastsMissingValues() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("ACTION", "1");
		data.put("ROLE_NAME", "张三");
		// ROLE_ID is missing and ROLE_LEVEL is not digits, so each gets its own toast. The missing
		// keys are still filled with defaults in the caller's map.
		data.put("ROLE_LEVEL", "十");
		sdk.setUserExtData(game, data);
		assertTrue(ShadowToast.showedToast("setUserExtData[ROLE_ID]不能为空"));
		assertTrue(ShadowToast.showedToast("setUserExtData[ROLE_LEVEL]必须为数字,当前值为:十"));
		assertEquals("1", data.get("ROLE_ID"));
		assertEquals("0", data.get("ZONE_ID"));
		assertEquals("1区", data.get("ZONE_NAME"));
		assertEquals("无帮派", data.get("PARTY_NAME"));
		assertEquals("1", data.get("VIP"));
	}

	@Test
	public void exitFinishesTrackedActivities() {
		Activity other = SdkTestSupport.game();
		Activity gone = SdkTestSupport.game();
		sdk.onCreate(game);
		sdk.onCreate(other);
		sdk.onCreate(gone);
		// Exit finishes only activities that onCreate tracked and no later onDestroy removed: game
		// and other, not gone.
		sdk.onDestroy(gone);
		sdk.exit();
		assertTrue(game.isFinishing());
		assertTrue(other.isFinishing());
		assertFalse(gone.isFinishing());
	}

	@Test
	public void commonInterfaceProxyGatesLoginUntilInitAndCapsTestAmount() throws Exception {
		FASTACCESSChannelInterfaceImpl target = new FASTACCESSChannelInterfaceImpl(JSON.parseObject(Constants.defaultJsonConfig, BuildPackageInfo.class));
		// changeTestAmount overridden to 2 replaces the amount, so a pay of 1000 reaches the
		// backend as amount 2.
		ChannelInterface proxy = new CommonInterfaceProxy<ChannelInterface>(target, game, null) {
			@Override
			protected Integer changeTestAmount() {
				return 2;
			}
		}.getProxy();
		// Before applicationInit the proxy blocks login, so no login screen is started.
		proxy.login(game, null);
		assertNull(shadowOf(game).getNextStartedActivityForResult());

		proxy.applicationInit(game, recorder, recorder, recorder);
		SdkTestSupport.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(target.isInit());
		proxy.pay(game, "钻石", 1000, "cb");
		List<Map<String, String>> orders = server.received("/charge/validate_belrevex.hl");
		assertEquals("2", orders.get(orders.size() - 1).get("amount"));
	}

	@Test
	public void buildPackageInfoNamesDigitLedChannelImpl() {
		// A channel starting with a digit gets an underscore before both its package and its
		// upper-cased class prefix: 37wan gives _37wan._37WANChannelInterfaceImpl.
		BuildPackageInfo info = JSON.parseObject("{\"channelInfo\":{\"channel\":\"37wan\"}}", BuildPackageInfo.class);
		assertEquals("com.belrevex.open.fastaccess.channel.impl._37wan._37WANChannelInterfaceImpl", info.getChannelInterfaceImplClassName());
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is restored in finally, so a throwing main cannot leave later output going
		// into the buffer.
		System.setOut(new PrintStream(printed));
		try {
			BuildPackageInfo.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("true", printed.toString().trim());
	}

	@Test
	public void applicationHooksPassOnDefaultConfig() {
		BelrevexApplication.onApplicationCreate(RuntimeEnvironment.getApplication());
		BelrevexApplication.onApplicationTerminate(RuntimeEnvironment.getApplication());
		BelrevexApplication.attachBaseContext(RuntimeEnvironment.getApplication(), game);
	}

	@Test
	public void asyncGetShowsLoadingUntilTheAnswer() throws Exception {
		final Loadding loadding = new Loadding(game);
		final String[] answer = new String[1];
		AccessHttpService.doAsynncGet(FASTACCESSChannelInterfaceImpl.instance.getBuildPackageInfo().getAccessOpenApiUrl() + "/test/saveClientRealRequestTime.hl",
				Collections.singletonMap("uid", "7"), loadding, new AsyncHttpResponse() {
					public void getMsg(int status, String msg) {
						answer[0] = status + msg;
					}
				});
		// One idle shows the loading dialog while the request is still out. await then pumps the
		// main looper until the callback sets the answer, and by then the dialog is dismissed.
		SdkTestSupport.idle();
		assertSame(loadding, ShadowDialog.getLatestDialog());
		SdkTestSupport.await(() -> answer[0] != null);
		assertFalse(loadding.isShowing());
		// The callback gets status 1 followed by the raw JSON body. doPost below is synchronous
		// and returns the body itself.
		assertTrue(answer[0].startsWith("1{\"code\":\"SUCCESS\""));
		assertTrue(AccessHttpService.doPost(FASTACCESSChannelInterfaceImpl.instance.getBuildPackageInfo().getAccessOpenApiUrl() + "/test/saveClientRealRequestTime.hl", "uid=7").contains("SUCCESS"));
	}
}
