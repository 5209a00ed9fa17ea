/*
 * Robolectric tests of the fastaccess test channel end to end: login through
 * FastAccessLoginActivity, a server-side login failure, payment through FastAccessNotifyActivity,
 * logout and the exit dialog. Each test starts from a fresh interface and feeds activity results
 * into onActivityResult as the game would. It then checks the recorder's event order, toasts,
 * saved preferences and what the backend received.
 */
package com.belrevex.open.fastaccess.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.belrevex.open.fastaccess.channel.impl.fastaccess.FASTACCESSChannelInterfaceImpl;
import com.belrevex.sdk.activity.FastAccessNotifyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FastAccessChannelTest extends SdkTestSupport {
	private ChannelInterface sdk;

	@Before
	public void setUpChannel() throws Exception {
		sdk = SdkTestSupport.initSdk(game, recorder);
	}

	@Test
	public void loginScreenRegistersPassportAndSavesAccount() throws Exception {
		// The intent is the login screen's result, carrying the raw reply under value along with
		// the passport.
		Intent result = SdkTestSupport.loginScreen(game, sdk, "player1", "secret");
		sdk.onActivityResult(game, 1, Activity.RESULT_OK, result);

		assertEquals("[onInitSuccess, onLoginSuccess]", recorder.events.toString());
		// The reply nests the user under value, so the uid is read from value.value and must equal
		// the one onLoginSuccess delivered.
		long uid = JSON.parseObject(result.getStringExtra("value")).getJSONObject("value").getLongValue("uid");
		assertEquals(uid, (long) recorder.user.getUid());
		assertEquals("player1", FASTACCESSChannelInterfaceImpl.instance.getSharedPreferences().getString(FASTACCESSChannelInterfaceImpl.SP_LOGIN_UN_KEY, null));
		// Only the passport is saved; no password key is written.
		assertFalse(FASTACCESSChannelInterfaceImpl.instance.getSharedPreferences().contains(FASTACCESSChannelInterfaceImpl.SP_LOGIN_PWD_KEY));
		// A successful login also sends the uid to the xgPushSetTag path.
		assertEquals(String.valueOf(uid), server.received("/access/test/xgPushSetTag.hl").get(0).get("uid"));
	}

	@Test
	public void wrongPasswordFailsWithServerDesc() throws Exception {
		sdk.onActivityResult(game, 1, Activity.RESULT_OK, SdkTestSupport.loginScreen(game, sdk, "player2", "secret"));
		// Passing null for the passport keeps the saved one pre-filled, as the check on the second
		// login request confirms.
		sdk.onActivityResult(game, 1, Activity.RESULT_OK, SdkTestSupport.loginScreen(game, sdk, null, "wrong"));

		assertEquals("player2", server.received("/access/login/login.hl").get(1).get("passport"));
		assertEquals("[onInitSuccess, onLoginSuccess, onLoginFailed]", recorder.events.toString());
		// The server's desc text reaches both the failure callback and a toast.
		assertEquals("密码错误", recorder.lastMsg);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payOrderGoesToNotifyScreenWhichAnswersUnpaid() throws Exception {
		sdk.onActivityResult(game, 1, Activity.RESULT_OK, SdkTestSupport.loginScreen(game, sdk, "player3", "secret"));
		// pay opens the notify screen rather than charging, and its data string carries the
		// amount.
		sdk.pay(game, "钻石", 600, "订单7");

		Intent notify = shadowOf(game).getNextStartedActivity();
		assertTrue(notify.getStringExtra("data").contains("amount=600"));
		final FastAccessNotifyActivity screen = Robolectric.buildActivity(FastAccessNotifyActivity.class, notify).setup().get();
		SdkTestSupport.findByText(screen.getWindow().getDecorView(), "发送支付通知").performClick();
		SdkTestSupport.await(() -> screen.isFinishing());
		// The backend replies that the order is unpaid. The callBackInfo it saw ends with the
		// game's info after a '|', which the URL had to escape.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("订单未支付"));
		assertTrue(server.received("/charge/validate_fastaccess.hl").get(0).get("callBackInfo").endsWith("|订单7"));
	}

	@Test
	public void logoutCallsOnLogout() {
		sdk.logout(game, null);
		// Logout needs no server round trip: onLogout is recorded immediately.
		assertEquals("[onInitSuccess, onLogout]", recorder.events.toString());
	}

	@Test
	public void exitDialogOffersBothExitBehaviours() {
		sdk.exit(game, null, recorder);
		View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		// The option simulating a channel without its own exit screen reports onCustomExit at
		// once. The other option opens a confirm dialog, and only that dialog's positive button
		// reports onExitSuccess.
		SdkTestSupport.findByText(dialog, "模拟渠道无自己的退出界面").performClick();
		SdkTestSupport.findByText(dialog, "模拟渠道有自己的退出界面").performClick();
		assertEquals("[onInitSuccess, onCustomExit]", recorder.events.toString());
		SdkTestSupport.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("[onInitSuccess, onCustomExit, onExitSuccess]", recorder.events.toString());
	}
}
