/*
 * Reads the QR code's state from a poll answer; payResult stays -1 unless ret is 0.
 */
package com.tencent.pay.tv.network.modle;

import android.os.Handler;

import com.tencent.pay.tv.http.APBaseHttpAns;
import com.tencent.pay.tv.http.IAPHttpAnsObserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class APGetPayResultAns extends APBaseHttpAns {

	/** 0 not scanned, 1 scanned, 1000 paid */
	private int payResult = -1;

	public APGetPayResultAns(Handler handler, IAPHttpAnsObserver observer, HashMap preRequests, String httpReqKey) {
		super(handler, observer, preRequests, httpReqKey);
	}

	public int getPayResult() {
		return payResult;
	}

	@Override
	protected void onReceive(JSONObject json) throws JSONException {
		// A missing status throws, so onFinish reports ERROR_FORMAT instead of a result.
		payResult = json.getInt("status");
	}
}
