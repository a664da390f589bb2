/*
 * Runs the purchase from APAndroidPay.launchPay to the QR activity it opens, and checks what the
 * screen shows, how it polls and how each way of leaving it reaches the game's callback. launch
 * starts the pay flow; screen waits for the activity the game started and builds it through
 * Robolectric, keeping every controller so @After destroys them. Views are found by resource name
 * through APCommMethod.getId. Pay callbacks land in the fixture's heard list and are read in order
 * with next().
 */
package com.tencent.pay.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.pay.tv.tool.APCommMethod;
import com.tencent.pay.tv.tool.APDataInterface;
import com.tencent.pay.tv.tool.APDataReportManager;
import com.tencent.pay.tv.ui.qrcode.APQRCodeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import billing.BillingServer;

@RunWith(RobolectricTestRunner.class)
public class APQRCodeActivityTest {
	private PayFixture f;
	private final List<ActivityController<APQRCodeActivity>> screens = new ArrayList<>();

	/** The game's purchase, up to the QR screen that it starts. */
	private APQRCodeActivity launch(PayFixture fixture) throws Exception {
		f = fixture;
		APAndroidPay.singleton().launchPay(f.game, f);
		return screen();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call takes a screen started
	 * since the last one; the await fails after about 10 s if none starts.
	 */
	private APQRCodeActivity screen() throws Exception {
		PayFixture.await(() -> shadowOf(f.game).peekNextStartedActivity() != null);
		Intent intent = shadowOf(f.game).getNextStartedActivity();
		screens.add(Robolectric.buildActivity(APQRCodeActivity.class, intent).setup());
		return screens.get(screens.size() - 1).get();
	}

	private static View view(View root, String id) {
		return root.findViewById(APCommMethod.getId(root.getContext(), id));
	}

	private static int polls() {
		return BillingServer.received("").size();
	}

	@After
	public void destroyScreens() {
		for (ActivityController<APQRCodeActivity> screen : screens)
			screen.destroy();
		BillingServer.holdMillis = 1000;
	}

	@Test
	public void showsTheOrderPollsWhileUnpaidAndEndsPaid() throws Exception {
		APQRCodeActivity qr = launch(new PayFixture(0));
		View root = qr.getWindow().getDecorView();
		assertNotNull(((ImageView) view(root, "ivQRCode")).getDrawable());
		assertEquals("金币", ((TextView) view(root, "tvName")).getText().toString());
		assertEquals("60", ((TextView) view(root, "tvNum")).getText().toString());
		// The cost follows the fixture's order: 60 coins at rate 10 show as 6.00.
		assertEquals("6.00元", ((TextView) view(root, "tvCost")).getText().toString());
		int before = polls();
		// Two more polls show polling goes on while the order is unpaid, and the button row stays
		// hidden meanwhile.
		PayFixture.await(() -> polls() >= before + 2);
		assertEquals(View.GONE, view(root, "llButton").getVisibility());

		String token = APDataInterface.singleton().getOrderInfo().tokenId;
		// Opening the scan page for the token acts as a phone scanning the code; the screen must
		// then show the button row and the top picture.
		try (InputStream phone = new URL("http://web.billing.example/scan?token=" + token).openStream()) {
			phone.readAllBytes();
		}
		PayFixture.await(() -> view(root, "llButton").getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, view(root, "ivTopPic").getVisibility());

		// Marking the token paid must end in onPaySuccess with 0 and 0, close the screen and show
		// a toast with the success tip visible.
		BillingServer.markPaid(token);
		assertEquals("paid 0 0", f.next());
		assertTrue(qr.isFinishing());
		assertEquals(View.VISIBLE, view(ShadowToast.getLatestToast().getView(), "llSuccessTips").getVisibility());
	}

	@Test
	public void backRefreshAndCompleteCallBackWithTheirCodes() throws Exception {
		APQRCodeActivity qr = launch(new PayFixture(0));
		int logged = BillingServer.received("log_data").size();
		qr.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("pay error 5", f.next());
		assertTrue(qr.isFinishing());
		assertEquals(View.VISIBLE, view(ShadowToast.getLatestToast().getView(), "llUnknowTips").getVisibility());
		assertEquals(0, APDataReportManager.getInstance().getLogRecord(new ArrayList<String>()));
		// Reads a copy of the received list, skipping entries from before the back key, until a
		// back record appears.
		PayFixture.await(() -> new ArrayList<>(BillingServer.received("log_data")).stream().skip(logged)
				.anyMatch(record -> "sdk.qrcode.back".equals(record.get("name"))));

		qr = launch(new PayFixture(0));
		view(qr.getWindow().getDecorView(), "ibComplement").performClick();
		assertEquals("pay error 5", f.next());
		assertTrue(qr.isFinishing());

		// refresh: a new order and a new QR screen
		qr = launch(new PayFixture(0));
		String token = APDataInterface.singleton().getOrderInfo().tokenId;
		view(qr.getWindow().getDecorView(), "ibRefresh").performClick();
		assertTrue(qr.isFinishing());
		assertNotNull(screen());
		assertTrue(!token.equals(APDataInterface.singleton().getOrderInfo().tokenId));

		// goods the game ordered itself can't be ordered again here
		f = new PayFixture(1);
		f.net.goodsTestOrder("", f);
		assertEquals("finish", f.next());
		// With tokenType 1 after the game's own goods order, the QR request uses type bg and
		// refresh answers onPayError with 4 instead of opening a new order.
		APDataInterface.singleton().getOrderInfo().tokenType = 1;
		qr = launch(f);
		assertTrue(BillingServer.received("mobile_get_qrcode").get(BillingServer.received("mobile_get_qrcode").size() - 1)
				.get("type").equals("bg"));
		view(qr.getWindow().getDecorView(), "ibRefresh").performClick();
		assertEquals("pay error 4", f.next());
	}

	@Test
	public void requeriesEveryTenMinutesAndTimesOutIntoANewOrder() throws Exception {
		PayFixture fixture = new PayFixture(0);
		// With the hold raised, the counts below check that a second poll is sent only after ten
		// minutes of looper time, and that by fifteen minutes the screen closes and one more token
		// is requested.
		BillingServer.holdMillis = 30000;
		int before = polls();
		APQRCodeActivity qr = launch(fixture);
		PayFixture.await(() -> polls() == before + 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		PayFixture.await(() -> polls() == before + 2);
		int orders = BillingServer.received("mobile_get_token").size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertTrue(qr.isFinishing());
		assertNotNull(screen());
		assertEquals(orders + 1, BillingServer.received("mobile_get_token").size());
	}
}
