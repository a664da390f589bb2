/*
 * Sets up the shared singletons for a pay test and records each network and pay callback as a
 * string in heard, in arrival order. Code under test calls the observer methods; tests then read
 * heard through next(), which hands out each entry once, or wait on any condition with await().
 */
package com.tencent.pay.tv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tencent.pay.tv.data.buyInfo.APBuyGameInfo;
import com.tencent.pay.tv.data.buyInfo.APBuyGoodsInfo;
import com.tencent.pay.tv.data.orderInfo.APOrderInfo;
import com.tencent.pay.tv.data.userInfo.APUserInfo;
import com.tencent.pay.tv.http.APBaseHttpAns;
import com.tencent.pay.tv.http.APNetworkManager;
import com.tencent.pay.tv.http.IAPHttpAnsObserver;
import com.tencent.pay.tv.tool.APAppDataInterface;
import com.tencent.pay.tv.tool.APDataInterface;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import billing.BillingServer;

/** The billing stand-in started, and a purchase of 60 coins (or 3 goods) by a set user. */
class PayFixture implements IAPHttpAnsObserver, IAPPayCallBack {
	/**
	 * Entries look like finish, stop, error 1001, paid 0 0 or pay error 5; last keeps the answer
	 * of the latest network callback.
	 */
	final List<String> heard = new ArrayList<>();
	APBaseHttpAns last;
	final APNetworkManager net;
	final Activity game;
	/**
	 * Index of the first entry next() has not yet returned.
	 */
	private int read = 0;

	PayFixture(int saveType) throws Exception {
		BillingServer.start();
		BillingServer.holdMillis = 1000;
		// Releasing before getInstance gives this fixture its own manager rather than one left
		// from an earlier test.
		APNetworkManager.release();
		net = APNetworkManager.getInstance();
		APAppDataInterface.singleton().setOfferid("1450000001");
		APAppDataInterface.singleton().setEnv("release");
		APAndroidPay.singleton().applicationContext = RuntimeEnvironment.getApplication();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		APAndroidPay.singleton().fromActivity = new WeakReference<Activity>(game);
		APAndroidPay.singleton().callBack = this;
		APUserInfo user = new APUserInfo();
		// The open id carries saveType, so recorded requests show which fixture made them,
		// OPENID-0 for coins.
		user.openId = "OPENID-" + saveType;
		user.openKey = "OPENKEY";
		user.pf = "tv";
		APDataInterface.singleton().setUserInfo(user);
		APOrderInfo order = new APOrderInfo();
		order.saveType = saveType;
		if (saveType == 1) {
			APBuyGoodsInfo goods = new APBuyGoodsInfo();
			goods.name = "宝箱";
			goods.productId = "box";
			goods.price = 150;
			order.buyInfo = goods;
			order.saveNum = "3";
		} else {
			APBuyGameInfo coins = new APBuyGameInfo();
			coins.name = "金币";
			coins.rate = 10;
			order.buyInfo = coins;
			order.saveNum = "60";
		}
		APDataInterface.singleton().setOrderInfo(order);
	}

	/** Runs the main looper until cond holds (10 s at most). */
	static void await(BooleanSupplier cond) throws InterruptedException {
		// 500 rounds of idling plus a 20 ms sleep make the 10 s limit; the final assert turns a
		// timeout into a test failure.
		for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(cond.getAsBoolean());
	}

	/** Waits for the next callback not yet read and returns it. */
	String next() throws InterruptedException {
		for (int i = 0; i < 500 && heard.size() <= read; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The message lists everything heard, to show what arrived instead.
		assertTrue("heard only " + heard, heard.size() > read);
		return heard.get(read++);
	}

	public void onFinish(APBaseHttpAns ans) {
		last = ans;
		heard.add("finish");
	}

	public void onStop(APBaseHttpAns ans) {
		last = ans;
		heard.add("stop");
	}

	public void onError(APBaseHttpAns ans) {
		last = ans;
		heard.add("error " + ans.getResultCode());
	}

	public void onPaySuccess(int resultCode, int payState) {
		heard.add("paid " + resultCode + " " + payState);
	}

	public void onPayError(int resultCode, String resultMsg) {
		heard.add("pay error " + resultCode);
	}
}
