package com.belrevex.open.fastaccess.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrevex.sdk.activity.FastAccessLoginActivity;
import com.belrevex.stub.SdkBackendStub;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the tests share: the backend stand-in started for each test, a game activity, the callbacks
 * it records, and waiting for async answers.
 */
abstract class SdkTestSupport {
	protected SdkBackendStub server;
	protected Activity game;
	protected final Recorder recorder = new Recorder();

	@Before
	public void startServer() throws Exception {
		server = new SdkBackendStub(SdkBackendStub.DEFAULT_PORT);
		server.start();
		game = game();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The game's callbacks: each call is recorded as its name. */
	static class Recorder implements InitCallback, LoginCallback, PayCallback, ExitCallback {
		final List<String> events = new CopyOnWriteArrayList<String>();
		volatile UserLoginResponse user;
		volatile String lastMsg;

		public void onInitSuccess(String versionJson) { events.add("onInitSuccess"); }
		public void onInitFail(String errorMsg) { events.add("onInitFail"); }
		public void onLoginSuccess(UserLoginResponse u, Object customObj) { user = u; events.add("onLoginSuccess"); }
		public void onLoginFailed(ReturnValue<UserLoginResponse> rv, Object customObj) { lastMsg = rv.getDesc(); events.add("onLoginFailed"); }
		public void onLogout(Object customObj) { events.add("onLogout"); }
		public void onSuccess(String msg) { lastMsg = msg; events.add("onSuccess"); }
		public void onFail(String msg) { lastMsg = msg; events.add("onFail"); }
		public void onExitSuccess(String msg) { events.add("onExitSuccess"); }
		public void onCustomExit(String msg) { events.add("onCustomExit"); }
	}

	static Activity game() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** FastSdk.init, then applicationInit through the fastaccess reminder dialog. */
	static ChannelInterface initSdk(Activity game, Recorder recorder) throws Exception {
		FastSdk.init(game);
		ChannelInterface sdk = FastSdk.getChannelInterface();
		sdk.applicationInit(game, recorder, recorder, recorder);
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		return sdk;
	}

	/**
	 * login, then the fastaccess login screen with the given account (null keeps the saved one);
	 * returns what the screen hands back to the game's onActivityResult.
	 */
	static Intent loginScreen(Activity game, ChannelInterface sdk, String passport, String password) throws Exception {
		sdk.login(game, null);
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		final FastAccessLoginActivity screen = Robolectric.buildActivity(FastAccessLoginActivity.class, intent).setup().get();
		ViewGroup content = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		if (passport != null) {
			((EditText) content.getChildAt(0)).setText(passport);
		}
		((EditText) content.getChildAt(1)).setText(password);
		findByText(content, "登录").performClick();
		await(() -> screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		return shadowOf(screen).getResultIntent();
	}

	static void clickDialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds: async HTTP answers are delivered there. */
	static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** The first view under root whose text is the given one. */
	static TextView findByText(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findByText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
