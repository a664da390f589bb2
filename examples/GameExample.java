// Example: the native game's part. After a WeChat login (standalone mode) through the sign-in
// stand-in, it starts NativeActivity and calls xtSystem as libminigore2 does over JNI, printing
// what comes back, what the game stand-in received, the reports, dialogs and toasts.
// Run: mvn -B test -Dtest=GameExample -Dsurefire.failIfNoSpecifiedTests=false
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.util.Report;
import com.tencent.tmgp.minigore2TV.Const;
import com.tencent.tmgp.minigore2TV.QrCodeActivity;
import com.tencent.tmgp.minigore2TV.R;
import com.tencent.tvgameaddin.TvGameAddin;

import gameserver.GameServer;
import phone.Phone;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SdkCalls;

/**
 * Drives one native-game session in a fixed order where later steps rely on earlier ones: init
 * fills the session the getters read, showQrCode starts QrCodeActivity, and Account then deinit
 * end the session and start the next screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	/**
	 * Index into Report.records of the next record printReports has not printed yet; the idleUntil
	 * conditions also use it as the count to compare new records against.
	 */
	private int reports;
	/**
	 * Same cursor for GameServer.reports(), advanced by printReports and compared against while
	 * waiting for the exchange-code report.
	 */
	private int serverReports;

	@Test
	public void play() throws Exception {
		// GameServer starts first because the avatar URL handed to sign-in comes from it.
		GameServer.start();
		System.setProperty("signin.account", "20001");
		System.setProperty("signin.nick", "Player");
		System.setProperty("signin.imgUrl", GameServer.AVATAR_URL);
		// Set before NativeGame.login so the login runs in standalone mode rather than hall mode.
		Const.isAlone = true;

		say("login screen: WeChat, the phone scans the login code");
		NativeActivity activity = NativeGame.login();
		say("started " + activity.getClass().getName() + " for " + Const.name);

		say("init");
		NativeGame.call("init", activity);
		// init completes asynchronously: the test first waits for at least one new Report record,
		// then until some call the game received contains addrInfoCallback.
		NativeGame.idleUntil(() -> Report.records.size() > reports);
		waitForGame("addrInfoCallback");
		printReports();

		say("session getters");
		for (String getter : new String[] {"getuserid", "getqqappid", "getqqappkey", "getwechatappid",
				"getwechatappkey", "gettoken", "getqqid", "getopenid", "getuserip", "getwechatid", "getmac",
				"getopenkey", "getpf", "getpfkey", "getplatform", "hasPhoneConnected", "gettel"})
			show(getter);
		show("setLevel", 3);
		show("setMoney", 100);
		for (String png : new String[] {"getname", "getimg"}) {
			// getname and getimg return file paths; File.length gives 0 for a path with no file,
			// so the byte count shows whether the file was written.
			String path = (String) show(png, "");
			say("  " + path + ": " + new File(path).length() + " bytes");
		}

		say("reports");
		show("reportPlayerRegister", "10.0.0.8");
		show("reportTVGameEvent", 1, "level_start");
		show("reportPlayerLogin", 3);
		show("reportPlayerLogout", 3, 600);
		show("reportMoneyFlow", 100, 1, 2, 0, 900, 1);
		show("reportItemFlow", 1, 101, 1, 2, 3, 4, 50, 1, 0);
		show("reportMissionFlow", 1, 7, 1, 95);
		show("reportTVPlayerExpFlow", 40, 2, 3, 120, 1, 0);
		show("reportRoundFlow", 9, 1, 5000, 180, 1, 1, 300, 2, 0, 1);
		show("reportTVMinigore2Skin", 2, 1, 1, 300, 1, 100, 2, 5);
		show("reportTVMinigore2Weapon", 4, 1, 2, 20, 1, 10, 3, 2, 1, 800, 12);
		show("reportTVMinigore2Monthcard");
		show("reportTVMinigore2MonthcardGet", 30);
		show("reportTVMinigore2FirstChargeAct", 6);
		show("reportTVMinigore2FirstCharge", 1);
		show("reportTVMinigore2BestWeaponAct", 3, 10);
		// Waits for at least nine new Report SDK records since the last print, and for the game
		// server's list to hold at least seven entries in total, not seven new ones.
		NativeGame.idleUntil(() -> Report.records.size() >= reports + 9 && GameServer.reports().size() >= 7);
		printReports();

		say("address QR code");
		show("showQrCode", 3, 10);
		// showQrCode started an activity from the NativeActivity; the QR screen is built from that
		// same intent so it gets the extras the call put there.
		QrCodeActivity qr = Robolectric.buildActivity(QrCodeActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		for (int id : new int[] {R.id.game_qrcode_title, R.id.game_qrcode_text1, R.id.game_qrcode_text2})
			say("  screen: " + ((TextView) qr.findViewById(id)).getText());
		// The phone reads the URL back out of the ImageView's code, opens it once with no form
		// data, then again with tel and a URL-encoded addr, after which the QR screen is expected
		// to finish.
		String url = Phone.scan((ImageView) qr.findViewById(R.id.game_qrcode_iv));
		say("  QR code: " + url);
		say("  phone opens it: " + Phone.open(url, null));
		say("  phone submits: " + Phone.open(url, "tel=13800138000&addr=" + java.net.URLEncoder.encode("深圳市南山区1号", "UTF-8")));
		say("  QR screen closed: " + NativeGame.idleUntil(qr::isFinishing));
		show("queryAddr");
		show("getaddr");
		show("showQrCode", 4, 10);
		say("  game got: " + NativeGame.calls());
		printReports();
		// Takes the intent from showQrCode(4, 10) off the queue, so the later reads after
		// launchBrowser and deinit get their own intents and not this one.
		shadowOf(activity).getNextStartedActivity();

		say("toasts");
		// Each type goes through showToastText and the latest toast text is read after an
		// idleUntil pass; "diamond" appears twice so the same type is shown twice in a row.
		for (String type : new String[] {"diamond", "diamond", "diamond not enough", "conversion code is invalid",
				"change code overdue", "for code has been used", "conversion ok", "网络异常"}) {
			NativeGame.call("showToastText", type);
			NativeGame.idleUntil(() -> true);
			say("  " + type + " -> " + ShadowToast.getTextOfLatestToast());
		}
		show("displayToast", "high");
		NativeGame.idleUntil(() -> true);
		say("  -> " + ShadowToast.getTextOfLatestToast());

		say("exchange code dialog");
		show("showInputDialog", "cdkey");
		NativeGame.idleUntil(() -> true);
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(input).getView()).setText("ls2026ABC");
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		NativeGame.idleUntil(() -> true);
		say("  Const.Cdkey=" + Const.Cdkey + ", game got: " + NativeGame.calls());
		show("reportTVMinigore2CDKEYAct", 4);
		// Waits until the game server has at least one report beyond those already printed, the
		// one for the exchange-code act.
		NativeGame.idleUntil(() -> GameServer.reports().size() > serverReports);
		printReports();

		say("dialogs");
		show("showMessageDialog", 5);
		NativeGame.idleUntil(() -> true);
		say("  " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		show("displayDialog", "存档已保存");
		NativeGame.idleUntil(() -> true);
		say("  " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		show("showDialog");
		NativeGame.idleUntil(() -> true);
		say("  exit dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		say("lifecycle, game mode and stick");
		// Cleared here so the SDK call list printed at the end holds only calls from the lifecycle
		// step onward.
		SdkCalls.calls.clear();
		show("onResume");
		show("onPause");
		show("setGameMode", "2");
		NativeGame.idleUntil(() -> true);
		say("  add-in game mode: " + TvGameAddin.getInstance().getGameMode());
		// The stick values are passed as strings; the printed result is whether the add-in took
		// the event, and the game's call list next shows what reached the native side.
		say("  stick event taken: " + TvGameAddin.getInstance().deliverJmotion("0.5", "-0.25", "0"));
		say("  game got: " + NativeGame.calls());

		say("device info");
		show("getDeviceInfo");
		show("getDisplayDensityInfo");
		show("getInputDeviceNameByDeviceId", 0);
		show("getNetworkAvailability");
		show("getTopActivityNameAndProcessName", activity);
		show("launchBrowser", "http://log.tvgame.example/");
		say("  started: " + shadowOf(activity).getNextStartedActivity());

		say("account: logout");
		// Account is expected to finish the activity; deinit then starts the next screen, and
		// minigore2_account reads false when the intent lacks that extra.
		show("Account");
		say("  finishing: " + activity.isFinishing());
		show("deinit");
		Intent back = shadowOf(activity).getNextStartedActivity();
		say("  started " + back.getComponent().getClassName() + " minigore2_account="
				+ back.getBooleanExtra("minigore2_account", false));
		printReports();
		say("SDK calls: " + SdkCalls.calls);
	}

	private static void say(String s) {
		System.out.println("[game] " + s);
	}

	/**
	 * Runs one named call through NativeGame.call, prints the name, the arguments through
	 * Arrays.toString and the result, and returns the result so callers such as the getname loop
	 * can use it.
	 */
	private static Object show(String name, Object... args) throws Exception {
		Object ret = NativeGame.call(name, args);
		say(name + java.util.Arrays.toString(args) + " -> " + ret);
		return ret;
	}

	/**
	 * The buffer keeps every call seen over all idle passes, so the substring search for the call
	 * name also matches one that arrived in an earlier pass, and the printed line lists them all.
	 */
	private static void waitForGame(String call) throws Exception {
		StringBuilder got = new StringBuilder();
		NativeGame.idleUntil(() -> {
			NativeGame.calls().forEach(c -> got.append(c).append(' '));
			return got.indexOf(call) >= 0;
		});
		say("  game got: " + got);
	}

	/**
	 * Advances both cursors so each record prints once; for example with reports 3 and five
	 * records, it prints entries 3 and 4 and leaves reports at 5.
	 */
	private void printReports() {
		while (reports < Report.records.size())
			say("  Report SDK: " + Report.records.get(reports++));
		while (serverReports < GameServer.reports().size())
			say("  game server: " + GameServer.reports().get(serverReports++));
	}
}
