package com.tencent.pay.tv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.pay.tv.data.orderInfo.APOrderInfo;
import com.tencent.pay.tv.http.APBaseHttpAns;
import com.tencent.pay.tv.http.APIPList;
import com.tencent.pay.tv.http.APNetworkManager;
import com.tencent.pay.tv.http.IAPHttpAnsObserver;
import com.tencent.pay.tv.network.modle.APGetQRCodeAns;
import com.tencent.pay.tv.tool.APCommMethod;
import com.tencent.pay.tv.tool.APDataInterface;
import com.tencent.pay.tv.ui.qrcode.APQRCodeActivity;

import java.lang.ref.WeakReference;

/**
 * The game's way into the QR payment. The game sets its offer id and environment
 * (APAppDataInterface) and the order and user (APDataInterface), then calls launchPay: the SDK
 * places the order unless the game placed it (tokenType 1), fetches its QR code and shows it on
 * APQRCodeActivity, which polls the result and tells the game through the callback.
 */
public class APAndroidPay implements IAPHttpAnsObserver {

	private static APAndroidPay instance = null;

	public Context applicationContext = null;
	public WeakReference<Activity> fromActivity = null;
	public IAPPayCallBack callBack = null;

	public static APAndroidPay singleton() {
		if (instance == null) {
			instance = new APAndroidPay();
		}
		return instance;
	}

	public void launchPay(Activity activity, IAPPayCallBack callBack) {
		this.fromActivity = new WeakReference<Activity>(activity);
		this.applicationContext = activity.getApplicationContext();
		this.callBack = callBack;
		APIPList.getInstance().updateIpList();
		if (APDataInterface.singleton().getOrderInfo().tokenType == 1) {
			APNetworkManager.getInstance().getQRCode(this);
		} else {
			getQRCodeAgain();
		}
	}

	/** Places a new order for the order in hand, then fetches and shows its QR code. */
	public void getQRCodeAgain() {
		APOrderInfo orderInfo = APDataInterface.singleton().getOrderInfo();
		if (orderInfo.saveType == 1) {
			APNetworkManager.getInstance().geGoodsToken(this);
		} else {
			APNetworkManager.getInstance().getToken(this);
		}
	}

	public void onFinish(APBaseHttpAns ans) {
		if (!(ans instanceof APGetQRCodeAns)) {
			// the order's token is in: its QR code next
			APNetworkManager.getInstance().getQRCode(this);
			return;
		}
		Activity activity = fromActivity.get();
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(activity, APQRCodeActivity.class);
		intent.putExtra("qrcode", ((APGetQRCodeAns) ans).getQRCode());
		activity.startActivity(intent);
	}

	public void onError(APBaseHttpAns ans) {
		APCommMethod.payErrorCallBack(-1, ans.getResultMsg());
	}

	public void onStop(APBaseHttpAns ans) {
	}
}
