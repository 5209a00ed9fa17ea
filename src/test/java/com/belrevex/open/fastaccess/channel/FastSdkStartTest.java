/*
 * Drives FastSdk from a cold start. Before init the channel is the empty implementation. Init
 * without network or phone-state permission raises a network alert, queues work on the given
 * runner and installs a proxied fastaccess channel, which refuses login and pay until
 * applicationInit's reminder dialog is confirmed.
 */
package com.belrevex.open.fastaccess.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.belrevex.open.fastaccess.proxy.HandlerThreadRunner;
import com.belrevex.sdk.activity.FastAccessLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The start, the init gate and the GL thread: FastSdk's state lives once per JVM, so one test. */
@RunWith(RobolectricTestRunner.class)
public class FastSdkStartTest {

	@Test
	public void initCreatesDefaultChannelAndGatesItUntilApplicationInit() throws Exception {
		assertSame(EmptyChannelInterfaceImpl.EMPTY_IMPL, FastSdk.getChannelInterface());
		Activity game = SdkTestSupport.game();
		// With no active network and no phone-state permission, init takes the no-network path
		// that the alert below checks.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		// The runner only queues, so the test decides when each piece of GL-thread work runs.
		final List<Runnable> glQueue = new ArrayList<Runnable>();
		HandlerThreadRunner glRunner = new HandlerThreadRunner() {
			public void runOnThread(Runnable runnable) {
				glQueue.add(runnable);
			}
		};

		FastSdk.init(game, glRunner);

		assertEquals("网络未连接,请设置网络", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(1, glQueue.size()); // JniHelper.prepared
		ChannelInterface sdk = FastSdk.getChannelInterface();
		assertTrue(sdk instanceof ChannelInterfaceProxy);
		assertEquals("fastaccess", sdk.getChannelInfo().getChannel());
		// The channel name also goes into the shared HTTP headers.
		assertEquals("fastaccess", AccessHttpService.getHeaders().get("channel"));

		SdkTestSupport.Recorder recorder = new SdkTestSupport.Recorder();
		sdk.login(game, null);
		assertEquals("sdk未初始化，不能调用登陆", ShadowToast.getTextOfLatestToast());
		sdk.pay(game, "钻石", 100, "cb");
		assertEquals("sdk未初始化，不能调用支付", ShadowToast.getTextOfLatestToast());
		// Before applicationInit each call only toasts, and no screen is started.
		assertNull(shadowOf(game).getNextStartedActivity());

		sdk.applicationInit(game, recorder, recorder, recorder);
		// Confirming the reminder dialog completes init and fires onInitSuccess.
		SdkTestSupport.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("[onInitSuccess]", recorder.events.toString());

		assertEquals(0, sdk.executeMethod("getBalance", null, null, null, null));
		sdk.executeMethod("login", game, "false", null, null);
		// The login call starts nothing by itself; the login screen is started for result only
		// once the second runnable in the GL queue runs.
		assertNull(shadowOf(game).getNextStartedActivity());
		glQueue.get(1).run();
		assertEquals(FastAccessLoginActivity.class.getName(),
				shadowOf(game).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
