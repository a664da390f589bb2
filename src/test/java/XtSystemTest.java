/*
 * Robolectric tests that drive xtSystem the way the native game does. setUp starts GameServer,
 * logs in account 30001 in standalone mode and runs init. Each test then calls xtSystem methods by
 * name through NativeGame.call and checks three outputs: the calls into the game that
 * NativeGame.calls() returns, Report.records for SDK reports, and GameServer.reports() for the
 * game server's report requests. Const holds static fields, so a test that changes Const.isAlone
 * or Const.platform keeps that value for the rest of that test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.tencent.common.util.Report;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.tmgp.minigore2TV.Const;
import com.tencent.tmgp.minigore2TV.QrCodeActivity;
import com.tencent.tmgp.minigore2TV.R;
import com.tencent.tvgameaddin.TvGameAddin;

import gameserver.GameServer;
import phone.Phone;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SdkCalls;

// The game's calls into xtSystem after a standalone WeChat login, as in examples/GameExample.
@RunWith(RobolectricTestRunner.class)
public class XtSystemTest {
	private NativeActivity activity;
	private String initCalls;

	@Before
	public void setUp() throws Exception {
		// qrCodeTakesAddressFromPhoneToGame logs in again with its own account, 30002.
		loginAndInit("30001");
	}

	private void loginAndInit(String account) throws Exception {
		GameServer.start();
		System.setProperty("signin.account", account);
		System.setProperty("signin.imgUrl", GameServer.AVATAR_URL);
		// Set before login so that the login and init take the standalone path.
		Const.isAlone = true;
		activity = NativeGame.login();
		// Drains what login recorded, so waitForGame sees only the calls that init makes.
		NativeGame.calls();
		// Cleared here so that index 0 in later checks is init's hardware report.
		Report.records.clear();
		NativeGame.call("init", activity);
		// Init's calls end with addrInfoCallback, so waiting for it means init has finished.
		initCalls = waitForGame("addrInfoCallback");
	}

	private static String waitForGame(String call) throws Exception {
		StringBuilder got = new StringBuilder();
		// calls() returns only new lines each time, so results are gathered across polls. All of
		// them come back space-separated, e.g. "backImsiStatus(ChinaTXTVAlone,0,0)
		// addrInfoCallback() ". The test fails if the call doesn't appear within idleUntil's 10 s.
		assertTrue(call, NativeGame.idleUntil(() -> {
			NativeGame.calls().forEach(c -> got.append(c).append(' '));
			return got.indexOf(call) >= 0;
		}));
		return got.toString();
	}

	private static List<String> lastServerReport(int count) throws Exception {
		// count is 1-based: with n reports already present, one more is read as lastServerReport(n
		// + 1).
		assertTrue(NativeGame.idleUntil(() -> GameServer.reports().size() >= count));
		return GameServer.reports().get(count - 1);
	}

	@Test
	public void initGivesPlatformHardwareReportAndEmptyTel() throws Exception {
		// Standalone mode gives ChinaTXTVAlone, and addrInfoCallback has an empty argument because
		// no address has been submitted yet.
		assertEquals("backImsiStatus(ChinaTXTVAlone,0,0) addrInfoCallback() ", initCalls);
		assertTrue(Report.records.get(0).startsWith("reportPlayerHDInfo(1000001, minigore2, 0,"));
		Const.isAlone = false;
		// Running init again in hall mode changes only the name, to ChinaTXTV.
		NativeGame.call("init", activity);
		assertEquals("backImsiStatus(ChinaTXTV,0,0) addrInfoCallback() ", waitForGame("addrInfoCallback"));
	}

	@Test
	public void gettersGiveSessionAndPngsAreWritten() throws Exception {
		LoginRet ret = new LoginRet();
		WGPlatform.WGGetLoginRecord(ret);
		assertEquals(ret.open_id, NativeGame.call("getuserid"));
		assertEquals(ret.open_id, NativeGame.call("getopenid"));
		assertEquals(ret.getAccessToken(), NativeGame.call("gettoken"));
		// The pf carries Const.tvGameId as a suffix.
		assertEquals(ret.pf + "-1000001", NativeGame.call("getpf"));
		assertEquals(2, NativeGame.call("getplatform"));
		for (String png : new String[] {"getname", "getimg"}) {
			// getname and getimg return file paths; bytes 1 to 3 of a PNG file's signature read
			// "PNG".
			byte[] file = Files.readAllBytes(Paths.get((String) NativeGame.call(png, "")));
			assertEquals("PNG", new String(file, 1, 3, "ISO-8859-1"));
		}
	}

	@Test
	public void reportsReachSdkAndGameServerSigned() throws Exception {
		// Baseline, so the report indexes below are counted from the reports already present.
		int n = GameServer.reports().size();
		NativeGame.call("reportPlayerRegister", "10.0.0.8");
		NativeGame.call("reportTVMinigore2Skin", 2, 1, 1, 300, 1, 100, 2, 5);
		// Record 0 is init's hardware report, so the register report lands at index 1.
		NativeGame.idleUntil(() -> Report.records.size() > 1);
		// The register report carries the IP passed in and Const.wechat_appid.
		assertTrue(Report.records.get(1).contains(", 10.0.0.8, WX_APPID_PLACEHOLDER,"));
		List<String> skin = lastServerReport(n + 1);
		assertEquals("TVMinigore2Skin", skin.get(0));
		// Index 9 holds the user id, and indexes 10 to 17 hold the eight int arguments in order.
		assertEquals(Const.user_id, skin.get(9));
		assertEquals("[2, 1, 1, 300, 1, 100, 2, 5]", skin.subList(10, 18).toString());
		NativeGame.call("reportTVMinigore2Weapon", 4, 1, 2, 20, 1, 10, 3, 2, 1, 800, 12);
		// The weapon report's eleventh argument lands at index 20, which is 10 + 10.
		assertEquals("12", lastServerReport(n + 2).get(20));
	}

	@Test
	public void qrCodeTakesAddressFromPhoneToGame() throws Exception {
		// A fresh account, so the server holds no address from another test.
		loginAndInit("30002");
		Robolectric.buildActivity(QrCodeActivity.class).setup().destroy();
		// Waits until no thread from QrCodeActivity's inner classes is still running after the
		// first screen is destroyed.
		assertTrue(NativeGame.idleUntil(() -> !qrPolling()));
		// Without an address, showQrCode returns "" and starts the QR screen, which the next line
		// builds from the started intent.
		assertEquals("", NativeGame.call("showQrCode", 3, 10));
		QrCodeActivity qr = Robolectric.buildActivity(QrCodeActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		String url = Phone.scan((ImageView) qr.findViewById(R.id.game_qrcode_iv));
		assertTrue(url, url.startsWith("http://reports.example/tv/TVMinigore2/address.php?account=" + Const.user_id));
		// Opening the page without a form only shows it, and the QR screen stays open.
		assertTrue(Phone.open(url, null).startsWith("200 <html>"));
		assertFalse(qr.isFinishing());
		// Submitting tel and addr lets the screen's poll see the address and finish the screen.
		Phone.open(url, "tel=13900001111&addr=Road+1");
		assertTrue(NativeGame.idleUntil(qr::isFinishing));
		assertEquals("13900001111", NativeGame.call("queryAddr"));
		// getaddr returns the server's JSON answer as it stands.
		assertEquals("{\"ret\":0,\"tel\":\"13900001111\",\"addr\":\"Road 1\"}", NativeGame.call("getaddr"));
		// Once an address exists, showQrCode returns its tel.
		assertEquals("13900001111", NativeGame.call("showQrCode", 4, 10));
		assertTrue(waitForGame("addrInfoCallback").contains("addrInfoCallback(13900001111)"));
		assertEquals("Road 1", lastServerReport(GameServer.reports().size()).get(12));
		Const.platform = 2;
		// With platform 2, getaddr gives the same answer.
		assertEquals("{\"ret\":0,\"tel\":\"13900001111\",\"addr\":\"Road 1\"}", NativeGame.call("getaddr"));
	}

	// whether a thread still polls the game server for a QR screen's address
	private static boolean qrPolling() {
		// A stack frame of any live thread in an inner class of QrCodeActivity counts as polling.
		return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.anyMatch(f -> f.getClassName().startsWith(QrCodeActivity.class.getName() + "$"));
	}

	private static String toast(String type) throws Exception {
		NativeGame.call("showToastText", type);
		NativeGame.idleUntil(() -> true);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void toastsAndExchangeCodeDialog() throws Exception {
		assertEquals("钻石不足，请先充值！", toast("diamond"));
		// With no money the diamond toast reports a shortfall; after setMoney(5) the success
		// message names the amount.
		NativeGame.call("setMoney", 5);
		assertEquals("兑换成功，您已获得5金币", toast("diamond"));
		assertEquals("兑换码已使用！", toast("for code has been used"));
		// A type the toast code doesn't recognise is shown as given.
		assertEquals("网络异常", toast("网络异常"));
		int n = GameServer.reports().size();
		// " " is trimmed to empty and refused, so only kj2026 reaches the game, as the check after
		// the loop shows.
		for (String code : new String[] {" ", "kj2026"}) {
			NativeGame.call("showInputDialog", "cdkey");
			NativeGame.idleUntil(() -> true);
			AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(input).getView()).setText(code);
			input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			NativeGame.idleUntil(() -> true);
		}
		assertEquals("[exchangeComparison(kj2026)]", NativeGame.calls().toString());
		assertEquals("kj2026", Const.Cdkey);
		NativeGame.call("reportTVMinigore2CDKEYAct", 4);
		List<String> cdkey = lastServerReport(n + 1);
		assertEquals("TVMinigore2CDKEYAct", cdkey.get(0));
		assertEquals("1", cdkey.get(cdkey.size() - 1));
	}

	/**
	 * Returns the message of the latest alert dialog once the main looper has run.
	 */
	private static CharSequence dialog(String name, Object... args) throws Exception {
		NativeGame.call(name, args);
		NativeGame.idleUntil(() -> true);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	@Test
	public void dialogsShowAndExitFinishes() throws Exception {
		assertTrue(dialog("showMessageDialog", 5).toString().contains("5"));
		assertEquals("saved", dialog("displayDialog", "saved"));
		NativeGame.call("displayToast", "high");
		NativeGame.idleUntil(() -> true);
		// displayToast("high") shows the picture-quality message.
		assertEquals("改变画质在下一关开始时生效。", ShadowToast.getTextOfLatestToast());
		// In hall mode showDialog shows the AlertDialog exit prompt, and its positive button
		// finishes the activity.
		Const.isAlone = false;
		NativeGame.call("showDialog");
		NativeGame.idleUntil(() -> true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		NativeGame.idleUntil(() -> true);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void lifecycleModeStickAndAccount() throws Exception {
		// Cleared so the list holds only the lifecycle calls made below.
		SdkCalls.calls.clear();
		NativeGame.call("onResume");
		NativeGame.call("onPause");
		assertEquals("[WGPlatform.onResume(), UMGameAgent.onResume(NativeActivity), WGPlatform.onPause(), "
				+ "UMGameAgent.onPause(NativeActivity)]", SdkCalls.calls.toString());
		Const.isAlone = false;
		NativeGame.call("onResume");
		// In hall mode onResume hands the content view to the add-in as its control view.
		assertEquals(activity.findViewById(android.R.id.content), TvGameAddin.getInstance().getControlView());
		// NativeGame.call chooses the overload by matching a primitive first parameter to a Number
		// argument, so the String and the int form are both exercised.
		NativeGame.call("setGameMode", "2");
		NativeGame.idleUntil(() -> true);
		assertEquals(2, TvGameAddin.getInstance().getGameMode());
		NativeGame.call("setGameMode", 3);
		NativeGame.idleUntil(() -> true);
		assertEquals(3, TvGameAddin.getInstance().getGameMode());
		// The add-in's joystick motion reaches the game as DealJmotionEvent carrying the first two
		// values.
		TvGameAddin.getInstance().deliverJmotion("0.5", "-1", "0");
		assertEquals("[DealJmotionEvent(0.5,-1)]", NativeGame.calls().toString());
		Report.records.clear();
		// Account reports the logout and finishes the activity; deinit then starts LoginActivity
		// with minigore2_account set to true.
		NativeGame.call("Account");
		assertTrue(Report.records.get(0).startsWith("reportPlayerLogout("));
		assertTrue(activity.isFinishing());
		NativeGame.call("deinit");
		Intent back = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.tencent.tmgp.minigore2TV.LoginActivity", back.getComponent().getClassName());
		assertTrue(back.getBooleanExtra("minigore2_account", false));
	}

	@Test
	public void deviceInfoHelpersAnswer() throws Exception {
		assertTrue(((String) NativeGame.call("getDeviceInfo")).contains("OS_API_Level:35\n"));
		assertEquals(1.0f, NativeGame.call("getDisplayDensityInfo"));
		// An unknown device id gives "".
		assertEquals("", NativeGame.call("getInputDeviceNameByDeviceId", 99));
		assertEquals(true, NativeGame.call("getNetworkAvailability"));
		// The answer is the activity's simple class name and its package, separated by a comma.
		assertEquals("NativeActivity,android.app", NativeGame.call("getTopActivityNameAndProcessName", activity));
		NativeGame.call("launchBrowser", "http://log.tvgame.example/");
		// launchBrowser starts an ACTION_VIEW intent.
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
	}
}
