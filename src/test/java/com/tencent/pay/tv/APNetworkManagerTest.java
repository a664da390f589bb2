/*
 * Drives each request of APNetworkManager against BillingServer and checks both the parameters the
 * server recorded and the callback the observer heard. A PayFixture sets up the user, the order
 * and the singletons, and acts as the observer; its next() runs the main looper until the next
 * callback string arrives. Requests share state through the APDataInterface and APAppDataInterface
 * singletons, so later calls read the token, key and token URL that earlier calls stored, and the
 * order of calls matters. The server keeps each request's parameters per cgi name, and pay-result
 * polls are kept under the empty name.
 */
package com.tencent.pay.tv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.pay.tv.data.orderInfo.APOrderInfo;
import com.tencent.pay.tv.http.APIPList;
import com.tencent.pay.tv.http.APNetworkManager;
import com.tencent.pay.tv.network.modle.APGetPayResultAns;
import com.tencent.pay.tv.network.modle.APGetQRCodeAns;
import com.tencent.pay.tv.tool.APAppDataInterface;
import com.tencent.pay.tv.tool.APDataInterface;
import com.tencent.pay.tv.tool.APDataReportManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import billing.BillingServer;

@RunWith(RobolectricTestRunner.class)
public class APNetworkManagerTest {
	/**
	 * Returns the parameters of the latest request recorded for a cgi name; with none recorded,
	 * get(-1) throws IndexOutOfBoundsException, so call it only after a request has been answered.
	 */
	private static Map<String, String> last(String cgi) {
		List<Map<String, String>> all = BillingServer.received(cgi);
		return all.get(all.size() - 1);
	}

	/**
	 * BillingServer.holdMillis is static, so it is put back to 1000 after every test; tests that
	 * raise it to 30000 rely on this reset.
	 */
	@After
	public void shortPolls() {
		BillingServer.holdMillis = 1000;
	}

	@Test
	public void eachRequestReachesTheServerAndItsObserverHearsTheAnswer() throws Exception {
		PayFixture f = new PayFixture(0);
		APAppDataInterface.singleton().setCryptoKey(""); // the server refuses, the key comes over https, the token is asked again
		f.net.getToken(f);
		assertEquals("finish", f.next());
		APOrderInfo order = APDataInterface.singleton().getOrderInfo();
		assertEquals("OPENID-0", last("mobile_get_key").get("openid"));
		assertEquals("60", last("mobile_get_token").get("buy_quantity"));
		// The token URL embeds the offer id and then the tokenId that the token call stored in the
		// order: with offer 1450000001 it reads /v1/500/1450000001/<tokenId>/.
		assertEquals("/v1/500/1450000001/" + order.tokenId + "/", APDataInterface.singleton().getTokenUrl());

		f.net.getQRCode(f);
		assertEquals("finish", f.next());
		assertEquals("save", last("mobile_get_qrcode").get("type"));
		assertEquals(order.tokenId, last("mobile_get_qrcode").get("token_id"));
		byte[] png = ((APGetQRCodeAns) f.last).getQRCode();
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));

		f.net.getPayResult(f);
		assertEquals("finish", f.next());
		assertEquals(0, ((APGetPayResultAns) f.last).getPayResult());
		assertEquals(APDataInterface.singleton().getUuid(), last("").get("uuid"));

		String key = APAppDataInterface.singleton().getCryptoKey();
		f.net.getKey(1, 1, f);
		assertEquals("finish", f.next());
		assertEquals("1", last("mobile_get_key").get("get_key_type"));
		assertNotEquals(key, APAppDataInterface.singleton().getCryptoKey());

		f.net.getIpList(f);
		assertEquals("finish", f.next());
		assertEquals("1450000001", last("get_ip_list").get("offer_id"));

		// A saveType 1 fixture buys goods, and its constructor also releases and recreates the
		// network manager, so f.net is a new instance.
		f = new PayFixture(1);
		f.net.goodsTestOrder("channel=tv", f);
		assertEquals("finish", f.next());
		assertEquals("channel=tv", last("buy_goods_sdk").get("app_metadata"));
		// payitem joins productId, price and count with asterisks: the fixture's box at 150 with
		// saveNum 3 gives box*150*3.
		assertEquals("box*150*3", last("buy_goods_sdk").get("payitem"));
		String testToken = APDataInterface.singleton().getOrderInfo().tokenId;
		f.net.geGoodsToken(f);
		assertEquals("finish", f.next());
		assertEquals("box*150*3", last("activity_proc").get("payitem"));
		assertNotEquals(testToken, APDataInterface.singleton().getOrderInfo().tokenId);
	}

	@Test
	public void dataReportSendsEachRecordAndClearsTheQueue() throws Exception {
		PayFixture f = new PayFixture(0);
		APDataReportManager.getInstance().clearData();
		APDataReportManager.getInstance().insertData("sdk.qrcode.show", 0);
		APDataReportManager.getInstance().insertData("sdk.qrcode.back", 1);
		int before = BillingServer.received("log_data").size();
		// Each queued record goes out as its own log_data request, so two finish callbacks are
		// read; the names are sorted because the test does not fix their arrival order.
		f.net.dataReport(f);
		assertEquals("finish", f.next());
		assertEquals("finish", f.next());
		List<String> names = new ArrayList<>();
		for (Map<String, String> record : BillingServer.received("log_data").subList(before, before + 2))
			names.add(record.get("name") + "/" + record.get("savetype"));
		names.sort(null);
		assertEquals(Arrays.asList("sdk.qrcode.back/1", "sdk.qrcode.show/0"), names);
		assertEquals(0, APDataReportManager.getInstance().getLogRecord(new ArrayList<String>()));

		f.net.dataReport("name=sdk.pay.one&savetype=0", f);
		assertEquals("finish", f.next());
		assertEquals("sdk.pay.one", last("log_data").get("name"));
	}

	@Test
	public void aRefusedAnswerIsAnErrorAndCancelledRequestsStop() throws Exception {
		PayFixture f = new PayFixture(0);
		// A save count of 0 is refused and reaches onError with result code 1001.
		APDataInterface.singleton().getOrderInfo().saveNum = "0";
		f.net.getToken(f);
		assertEquals("error 1001", f.next());

		APDataInterface.singleton().getOrderInfo().saveNum = "60";
		// Token and QR code are fetched again so the polls below have an order; their callbacks
		// are read only to move the fixture's read index on.
		f.net.getToken(f);
		f.next();
		f.net.getQRCode(f);
		f.next();
		BillingServer.holdMillis = 30000;
		String[] how = { "cancelRequest", "cancelPreRequest", "stopNetWorkBykey" };
		for (String way : how) {
			int polls = BillingServer.received("").size();
			int heard = f.heard.size();
			f.net.getPayResult(f);
			// Waiting for the server to record the new poll makes each cancel hit a request
			// already sent, not one still queued.
			PayFixture.await(() -> BillingServer.received("").size() > polls);
			if (way.equals("cancelRequest"))
				APNetworkManager.cancelRequest(APNetworkManager.HTTP_KEY_GETPAYRESULT);
			else if (way.equals("cancelPreRequest"))
				APNetworkManager.cancelPreRequest();
			else
				f.net.stopNetWorkBykey(APNetworkManager.HTTP_KEY_GETPAYRESULT);
			// Idling delivers whatever the cancel posted; exactly one stop must follow and nothing
			// else, with the cancel way used as the failure message.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(way, Arrays.asList("stop"), f.heard.subList(heard, f.heard.size()));
		}
	}

	@Test
	public void afterAnIpListRefreshOnlyListedHttpsHostsWithABillingCertificatePass() throws Exception {
		PayFixture f = new PayFixture(0);
		APAppDataInterface.singleton().setEnv("sandbox");
		// setIpList cuts the server's list to the non-sandbox host, so once updateIpList has
		// completed asynchronously the sandbox host is unlisted and getKey fails with -1.
		BillingServer.setIpList(Arrays.asList("api.billing.example"));
		try {
			APIPList.getInstance().updateIpList();
			PayFixture.await(() -> !APIPList.getInstance().checkIpInList("sandbox.api.billing.example"));
			f.net.getKey(1, 0, f);
			assertEquals("error -1", f.next());
		} finally {
			// Restoring the full list and waiting until the sandbox host is listed again keeps a
			// failure here from breaking the later checks and tests.
			BillingServer.setIpList(BillingServer.API_HOSTS);
			APIPList.getInstance().updateIpList();
			PayFixture.await(() -> APIPList.getInstance().checkIpInList("sandbox.api.billing.example"));
		}
		f.net.getKey(1, 0, f);
		assertEquals("finish", f.next());
		// a listed host whose certificate names another host
		BillingServer.presentCertificate("other");
		try {
			f.net.getKey(1, 0, f);
			assertEquals("error -1", f.next());
		} finally {
			BillingServer.presentCertificate("billing");
		}
	}

	@Test
	public void goodsWithATokenUrlWithoutASegmentShowToastAndSendNothing() throws Exception {
		PayFixture f = new PayFixture(1);
		// A token URL of /v1/ has no segment after the version, so getQRCode must stop before
		// sending: a toast appears, no request reaches the server and no callback is heard.
		APDataInterface.singleton().setTokenUrl("/v1/");
		int sent = BillingServer.received("mobile_get_qrcode").size();
		f.net.getQRCode(f);
		assertEquals("订单参数错误", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(sent, BillingServer.received("mobile_get_qrcode").size());
		assertTrue(f.heard.isEmpty());
	}
}
