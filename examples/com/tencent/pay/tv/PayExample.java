/*
 * Runs one QR-code purchase end to end: singletons receive the offer id, environment, user and
 * order, launchPay starts the QR activity from a plain Activity, and the test builds that activity
 * from the started intent. It then follows the billing server's received-request lists to see
 * pay-result polls, opens the scan URL as a phone would, waits for the complete button, and
 * presses Back to see queued usage records sent as log_data. Each wait is a PayFixture.await on a
 * condition, and a count is taken before each step so only requests from that step are compared.
 */
package com.tencent.pay.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.pay.tv.data.buyInfo.APBuyGameInfo;
import com.tencent.pay.tv.data.orderInfo.APOrderInfo;
import com.tencent.pay.tv.data.userInfo.APUserInfo;
import com.tencent.pay.tv.tool.APAppDataInterface;
import com.tencent.pay.tv.tool.APCommMethod;
import com.tencent.pay.tv.tool.APDataInterface;
import com.tencent.pay.tv.tool.APDataReportManager;
import com.tencent.pay.tv.ui.qrcode.APQRCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import billing.BillingServer;

/**
 * One QR purchase as the game makes it, against the billing stand-in: the offer, user and order
 * set, launchPay, the QR screen shown and its result polled; a phone scans the code, and the
 * player leaves with Back (nobody pays here: only tests mark an order paid). Prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {

	/**
	 * Views are found by resource name through APCommMethod.getId, and the view must be a TextView
	 * or the cast fails.
	 */
	private static String text(Activity screen, String id) {
		return ((TextView) screen.findViewById(APCommMethod.getId(screen, id))).getText().toString();
	}

	@Test
	public void purchase() throws Exception {
		BillingServer.start();
		APAppDataInterface.singleton().setOfferid("1450000001");
		APAppDataInterface.singleton().setEnv("release");
		APUserInfo user = new APUserInfo();
		user.openId = "EXAMPLE-OPENID";
		user.openKey = "EXAMPLE-OPENKEY";
		user.pf = "tv";
		APDataInterface.singleton().setUserInfo(user);
		APOrderInfo order = new APOrderInfo();
		APBuyGameInfo coins = new APBuyGameInfo();
		coins.name = "金币";
		coins.rate = 10;
		order.buyInfo = coins;
		order.saveNum = "60";
		APDataInterface.singleton().setOrderInfo(order);

		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		APAndroidPay.singleton().launchPay(game, new IAPPayCallBack() {
			public void onPaySuccess(int resultCode, int payState) {
				System.out.println("game hears: paid, resultCode " + resultCode + ", payState " + payState);
			}

			public void onPayError(int resultCode, String resultMsg) {
				System.out.println("game hears: not paid, resultCode " + resultCode + " " + resultMsg);
			}
		});
		// launchPay returns before the QR screen is started, so the test waits for a started
		// activity before taking its intent; order.tokenId is read only after this wait.
		PayFixture.await(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent intent = shadowOf(game).getNextStartedActivity();
		System.out.println("order token: " + order.tokenId + ", token url: " + APDataInterface.singleton().getTokenUrl()
				+ ", crypto key time: " + APAppDataInterface.singleton().getCryptKeyTime());
		APQRCodeActivity screen = Robolectric.buildActivity(APQRCodeActivity.class, intent).setup().get();
		ImageView qr = screen.findViewById(APCommMethod.getId(screen, "ivQRCode"));
		System.out.println("QR screen: code " + ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() + " px, "
				+ text(screen, "tvName") + " x " + text(screen, "tvNum") + " for " + text(screen, "tvCost"));

		// Counts the pay-result polls already received, so the wait below asks for at least two
		// more made by the open QR screen.
		int polls = BillingServer.received("").size();
		PayFixture.await(() -> BillingServer.received("").size() >= polls + 2);
		System.out.println("pay-result polls so far: " + BillingServer.received("").size() + ", server status "
				+ BillingServer.status(order.tokenId));

		// Opening the scan URL with the order's token plays the phone's part; the stream is closed
		// by try-with-resources.
		try (InputStream phone = new URL("http://web.billing.example/scan?token=" + order.tokenId).openStream()) {
			System.out.println("phone opens the QR url: " + new String(phone.readAllBytes(), "UTF-8"));
		}
		View complete = screen.findViewById(APCommMethod.getId(screen, "llButton"));
		// The complete button is waited for rather than checked at once, because the screen shows
		// it only after a later poll.
		PayFixture.await(() -> complete.getVisibility() == View.VISIBLE);
		System.out.println("server status " + BillingServer.status(order.tokenId) + ", complete button shown: "
				+ (complete.getVisibility() == View.VISIBLE));

		int logged = BillingServer.received("log_data").size();
		// getLogRecord returns the number of queued usage records; an empty list is passed only to
		// get that count.
		int queued = APDataReportManager.getInstance().getLogRecord(new ArrayList<String>());
		System.out.println("usage records queued: " + queued + "; player presses Back");
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		System.out.println("QR screen finishing: " + screen.isFinishing() + ", usage records queued: "
				+ APDataReportManager.getInstance().getLogRecord(new ArrayList<String>()));
		// Waits for more than logged + queued log_data requests, e.g. with 2 already received and
		// 3 queued it waits for a sixth; the sleep lets later records arrive, and the list is
		// copied before it is iterated.
		PayFixture.await(() -> BillingServer.received("log_data").size() > logged + queued);
		Thread.sleep(500);
		List<Map<String, String>> records = new ArrayList<>(BillingServer.received("log_data"));
		for (Map<String, String> record : records.subList(logged, records.size()))
			System.out.println("billing log_data: " + record.get("name") + " savetype " + record.get("savetype"));
	}
}
