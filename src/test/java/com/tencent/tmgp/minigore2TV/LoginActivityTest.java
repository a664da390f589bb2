/*
 * Tests LoginActivity in hall mode and standalone mode, chosen by Const.isAlone: the btn_qq and
 * btn_wx logins, failure flags, the update offer and its download, the back-key dialog and an
 * account intent. Login state lives in static Const fields, so setUp resets them before each test;
 * the signin.* and tvaddin.update.* system properties supply sign-in data and the offered update,
 * and tearDown clears them since system properties are JVM-wide. Downloads go through
 * Robolectric's DownloadManager shadow and the ShadowDownloadProvider in @Config, whose progress
 * and complete calls drive the activity's progress dialog.
 */
package com.tencent.tmgp.minigore2TV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;

import com.tencent.common.util.Report;
import com.tencent.msdk.api.WGPlatform;

import downloads.ShadowDownloadProvider;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDownloadProvider.class)
public class LoginActivityTest {
	private ActivityController<LoginActivity> controller;
	private LoginActivity activity;

	@Before
	public void setUp() {
		Const.isAlone = false;
		Const.user_id = Const.token = Const.qq_openid = Const.wechat_openid = Const.name = "";
		Const.platform = 0;
		WGPlatform.WGLogout();
		// Cleared so the splash test can count exactly one login report.
		Report.records.clear();
		System.setProperty("signin.account", "10001");
		System.setProperty("signin.nick", "Tester");
		System.setProperty("signin.imgUrl", "http://avatar.example/10001.png");
	}

	@After
	public void tearDown() {
		for (String p : new String[] {"signin.account", "signin.nick", "signin.imgUrl", "signin.flag",
				"tvaddin.update.version", "tvaddin.update.url"}) {
			System.clearProperty(p);
		}
	}

	/**
	 * isAlone is set before the activity is built so it starts in that mode; two seconds of looper
	 * time then let delayed startup work run.
	 */
	private void launch(boolean alone) {
		Const.isAlone = alone;
		controller = Robolectric.buildActivity(LoginActivity.class).setup();
		activity = controller.get();
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// clicks a login button and plays the add-in's part; the intent started last
	private Intent login(int button) {
		activity.findViewById(button).performClick();
		idle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		// In standalone mode an intent carrying nick is handed back to the activity through
		// newIntent, and the intent started after that is returned; otherwise the first started
		// intent, or null, is returned.
		if (Const.isAlone && next != null && next.hasExtra("nick")) {
			controller.newIntent(next);
			idle();
			idle();
			next = shadowOf(activity).getNextStartedActivity();
		}
		return next;
	}

	private static void assertNative(Intent started) {
		assertEquals("android.app.NativeActivity", started.getComponent().getClassName());
	}

	@Test
	public void splashTurnsIntoLoginScreenWithReport() {
		launch(false);
		assertNotNull(activity.findViewById(R.id.btn_qq));
		assertTrue(activity.findViewById(R.id.btn_qq).isFocused());
		assertNotNull(activity.findViewById(R.id.btn_wx));
		assertEquals(1, Report.records.size());
		assertTrue(Report.records.get(0).startsWith("reportPlayerLogin(1000001, minigore2, 1.0,"));
	}

	@Test
	public void hallModeQqAndWeChatLogin() {
		launch(false);
		assertNative(login(R.id.btn_qq));
		assertEquals(2, Const.platform);
		// Hall login fills a 32-character open id for the chosen platform and sets the other one
		// to -1; platform 2 goes with btn_qq and 1 with btn_wx.
		assertEquals(32, Const.qq_openid.length());
		assertEquals("-1", Const.wechat_openid);
		assertFalse(Const.token.isEmpty());
		assertEquals(Const.qq_appid, Const.vGameAppid);
		assertTrue(activity.isFinishing());

		launch(false);
		assertNative(login(R.id.btn_wx));
		assertEquals(1, Const.platform);
		assertEquals(Const.wechat_openid, Const.user_id);
		assertEquals(Const.token, Const.payToken);
		assertEquals("-1", Const.qq_openid);
	}

	@Test
	public void standaloneQqAndWeChatLogin() {
		launch(true);
		assertNative(login(R.id.btn_qq));
		assertEquals(2, Const.platform);
		// Standalone login takes user id, nick and avatar from the signin.* properties set in
		// setUp, and builds a bitmap of the name.
		assertEquals("10001", Const.user_id);
		assertEquals("Tester", Const.name);
		assertEquals("http://avatar.example/10001.png", Const.imgurl);
		assertNotNull(Const.nameBitmap);
		assertTrue(activity.isFinishing());

		launch(true);
		// Cleared to show that the btn_wx login fills the name again from signin.nick.
		Const.name = "";
		assertNative(login(R.id.btn_wx));
		assertEquals(1, Const.platform);
		assertEquals(Const.wechat_openid, Const.user_id);
		assertEquals("Tester", Const.name);
	}

	@Test
	public void failureFlagsSetNoSession() {
		launch(false);
		// Each flag is set after launch and before the click; with 2002, 1001 or 2003, or with no
		// account property, nothing starts and Const keeps the values setUp gave.
		System.setProperty("signin.flag", "2002");
		assertNull(login(R.id.btn_wx));
		assertFalse(activity.isFinishing());
		launch(true);
		System.setProperty("signin.flag", "1001");
		assertNull(login(R.id.btn_qq));
		System.setProperty("signin.flag", "2003");
		assertNull(login(R.id.btn_wx));
		System.clearProperty("signin.flag");
		System.clearProperty("signin.account");
		assertNull(login(R.id.btn_wx));
		assertEquals("", Const.token);
		assertEquals("", Const.user_id);
		assertEquals(0, Const.platform);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void newerVersionDownloadsAndInstalls() throws Exception {
		Cursor c = acceptUpdate();
		assertEquals(1, c.getCount());
		long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
		assertEquals("http://download.tvgame.example/minigore2TV.apk", c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)));
		c.close();
		// A total of -1 stands for an unknown size; the next call gives 40000000 of 100000000
		// bytes, which the dialog must show as 40.
		ShadowDownloadProvider.progress(activity, id, 40000000, -1);
		idle();
		Thread.sleep(100);
		ShadowDownloadProvider.progress(activity, id, 40000000, 100000000);
		idle();
		assertTrue(LoginActivity.mypDialog.isShowing());
		waitForProgress(40);
		// Completing must take the dialog to 100, dismiss it and start an install intent for the
		// downloaded APK.
		ShadowDownloadProvider.complete(activity, id);
		waitForProgress(100);
		idle();
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/minigore2TV.apk"));
		assertFalse(LoginActivity.mypDialog.isShowing());
	}

	@Test
	public void failedDownloadEndsPolling() throws Exception {
		Cursor c = acceptUpdate();
		long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
		c.close();
		ShadowDownloadProvider.progress(activity, id, 40000000, 100000000);
		waitForProgress(40);
		// Marking the request failed in the shadow must end the poll thread, seen through
		// polling() within five seconds.
		DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		((ShadowDownloadManager.ShadowRequest) Shadow.extract(shadowOf(dm).getRequest(id))).setStatus(DownloadManager.STATUS_FAILED);
		long end = System.currentTimeMillis() + 5000;
		while (polling() && System.currentTimeMillis() < end) {
			Thread.sleep(1);
		}
		assertFalse(polling());
	}

	// launches with an update to 2.0 offered and accepts it; the downloads, at the first
	private Cursor acceptUpdate() {
		// Version 2.0 is offered against the 1.0 the login report carries; the cursor is left on
		// its first row and the caller closes it.
		System.setProperty("tvaddin.update.version", "2.0");
		System.setProperty("tvaddin.update.url", "http://download.tvgame.example/minigore2TV.apk");
		launch(true);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor c = dm.query(new DownloadManager.Query());
		c.moveToFirst();
		return c;
	}

	// whether a thread still polls a download's progress
	private static boolean polling() {
		// True while any live thread has a PollProgressRunnable frame; getAllStackTraces is a
		// snapshot, so the answer can be stale once read.
		return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.anyMatch(f -> f.getClassName().equals(PollProgressRunnable.class.getName()));
	}

	private static void waitForProgress(int progress) throws InterruptedException {
		// Spins on wall-clock time for up to 5 s instead of idling the looper, then asserts the
		// exact value.
		long end = System.currentTimeMillis() + 5000;
		while (LoginActivity.mypDialog.getProgress() != progress && System.currentTimeMillis() < end) {
			Thread.sleep(1);
		}
		assertEquals(progress, LoginActivity.mypDialog.getProgress());
	}

	@Test
	public void sameVersionDoesNothing() {
		System.setProperty("tvaddin.update.version", "1.0");
		launch(true);
		// Five seconds of looper time give the update check its chance; an equal version must show
		// no dialog and enqueue no download.
		ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor c = dm.query(new DownloadManager.Query());
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void backKeyDialogOkExits() {
		for (boolean alone : new boolean[] {false, true}) {
			launch(alone);
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			// Showing the dialog must not finish the activity; only its positive button does, in
			// both modes.
			assertFalse(activity.isFinishing());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void addinIntentSavesUser() {
		launch(false);
		Const.isAccount = true;
		// account arrives as a long and is kept as the string 20002; Const.control takes
		// selectedController.
		controller.newIntent(new Intent().putExtra("account", 20002L).putExtra("nick", "Player")
				.putExtra("imgUrl", "http://avatar.example/20002.png").putExtra("selectedController", 11));
		assertEquals("20002", Const.user_id);
		assertEquals(11, Const.control);
		// With Const cleared, a new LoginActivity must read the user back through getUserInfo,
		// from storage that outlives the first activity.
		Const.user_id = "";
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("20002", again.getUserInfo("minigore2_user_id"));
		assertEquals("Player", again.getUserInfo("nick"));
		assertEquals("http://avatar.example/20002.png", again.getUserInfo("imgurl"));
	}
}
