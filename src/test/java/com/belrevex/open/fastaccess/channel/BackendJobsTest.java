/*
 * Robolectric tests of the SDK's server-backed jobs, run against the test backend in server. They
 * cover the server list and selection, the version check with a forced update through
 * UpdateService, and role-data upload. Each test gets a freshly initialized channel interface and
 * drives it with the game activity and recorder. SdkTestSupport.await waits for the background
 * requests, and the assertions check both return values and what the backend recorded for each
 * path.
 */
package com.belrevex.open.fastaccess.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.belrevex.open.fastaccess.UpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest extends SdkTestSupport {
	private ChannelInterface sdk;

	@Before
	public void setUpChannel() throws Exception {
		// initSdk already delivers one onInitSuccess, which is why every event list below starts
		// with it.
		sdk = SdkTestSupport.initSdk(game, recorder);
	}

	@After
	public void tearDown() {
		// Calls initWithParms with no parameters after each test, undoing the version code that
		// the update tests pass in.
		FastSdk.initWithParms(game, null);
	}

	@Test
	public void selectedServerLeadsTheUserServerList() throws Exception {
		// The user logs in through the login screen first, because the server list is fetched for
		// that user.
		sdk.onActivityResult(game, 1, Activity.RESULT_OK, SdkTestSupport.loginScreen(game, sdk, "player1", "secret"));
		ServerInfos servers = sdk.getServerList(game, "1.0");
		// The backend offers three servers in order, so index 1 holds id 2, and a new user has no
		// chosen servers yet.
		assertEquals(3, servers.getServerList().size());
		assertEquals("2", servers.getServerList().get(1).getServerId());
		assertTrue(servers.getUserServerList().isEmpty());

		// An id that is not in the last fetched list is refused locally with a toast, and no
		// request is sent, as the size-1 await below proves. A listed id returns true at once
		// while the request runs in the background.
		assertFalse(sdk.selectServer(game, "99"));
		assertEquals("服务器ID不对，请先获取服务器列表！", ShadowToast.getTextOfLatestToast());
		assertTrue(sdk.selectServer(game, "3"));
		SdkTestSupport.await(() -> server.received("/access/server/selectServer.hl").size() == 1);
		// After the selection, the chosen server is at the head of the user's list.
		assertEquals("3", sdk.getServerList(game, "1.0").getUserServerList().get(0).getServerId());

		// With the backend stopped, getServerList returns null and shows the timeout toast instead
		// of throwing.
		server.stop();
		assertNull(sdk.getServerList(game, "1.0"));
		assertEquals("请求超时，请稍后再试！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forcedUpdatePromptDownloadsThroughUpdateService() throws Exception {
		// Version code 1 is below the backend's latest, 3. The prompt has no postpone button, so
		// the update is forced.
		FastSdk.initWithParms(game, Collections.singletonMap(FastSdk.CURRENT_VERSION_CODE, "1"));
		sdk.applicationInit(game, recorder, recorder, recorder);
		// The positive button of the first dialog that applicationInit raises must be clicked
		// before the upgrade prompt can appear.
		SdkTestSupport.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		SdkTestSupport.await(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("将版本1升级到3"));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertNull(SdkTestSupport.findByText(prompt.getWindow().getDecorView(), "下次再说"));

		// Confirming toasts and starts UpdateService. No second init success is reported, so the
		// event list still holds only the first one.
		SdkTestSupport.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("正在更新中，请稍后...", ShadowToast.getTextOfLatestToast());
		assertEquals("[onInitSuccess]", recorder.events.toString());
		Application app = RuntimeEnvironment.getApplication();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals("com.belrevex.open.fastaccess.UpdateService", start.getAction());
		// Robolectric records started services without running them, so the test builds the
		// service from the captured intent and calls onStartCommand itself.
		Robolectric.buildService(UpdateService.class, start).create().get().onStartCommand(start, 0, 1);
		SdkTestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer's file holds the backend's body, which proves the download was written
		// where the intent points.
		assertEquals("update package 3", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void newestVersionGoesStraightToInitSuccess() throws Exception {
		// Version 3 equals the latest, so no upgrade prompt appears, init succeeds a second time,
		// and the backend saw sdkVersionCode 3.
		FastSdk.initWithParms(game, Collections.singletonMap(FastSdk.CURRENT_VERSION_CODE, "3"));
		sdk.applicationInit(game, recorder, recorder, recorder);
		SdkTestSupport.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		SdkTestSupport.await(() -> recorder.events.size() == 2);
		assertEquals("[onInitSuccess, onInitSuccess]", recorder.events.toString());
		assertEquals("3", server.received("/access/login/getInitConfig.hl").get(0).get("sdkVersionCode"));
	}

	@Test
	public void setUserExtDataReachesSaveGameInfo() throws Exception {
		sdk.onActivityResult(game, 1, Activity.RESULT_OK, SdkTestSupport.loginScreen(game, sdk, "player2", "secret"));
		// The map keys are upper-case, and the backend receives them renamed; for example,
		// ROLE_LEVEL arrives as roleLv.
		Map<String, String> data = new HashMap<String, String>();
		data.put("ACTION", "2");
		data.put("ROLE_ID", "r9");
		data.put("ROLE_NAME", "李四");
		data.put("ROLE_LEVEL", "12");
		data.put("ZONE_ID", "3");
		sdk.setUserExtData(game, data);
		SdkTestSupport.await(() -> server.received("/access/login/saveGameInfo.hl").size() == 1);
		Map<String, String> saved = server.received("/access/login/saveGameInfo.hl").get(0);
		assertEquals("r9", saved.get("roleId"));
		assertEquals("李四", saved.get("roleName"));
		assertEquals("12", saved.get("roleLv"));
		assertEquals("3", saved.get("zoneId"));
		// The uid is not in the map; it comes from the logged-in user.
		assertEquals(String.valueOf(recorder.user.getUid()), saved.get("uid"));
	}
}
