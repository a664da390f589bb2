package com.tencent.pay.tv.network.modle;

import android.os.Handler;
import android.util.Base64;

import com.tencent.pay.tv.http.APBaseHttpAns;
import com.tencent.pay.tv.http.IAPHttpAnsObserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/** The QR code to pay the order with, a PNG image (base64 in the answer). */
public class APGetQRCodeAns extends APBaseHttpAns {

	private byte[] qrCode;

	public APGetQRCodeAns(Handler handler, IAPHttpAnsObserver observer, HashMap preRequests, String httpReqKey) {
		super(handler, observer, preRequests, httpReqKey);
	}

	public byte[] getQRCode() {
		return qrCode;
	}

	@Override
	protected void onReceive(JSONObject json) throws JSONException {
		qrCode = Base64.decode(json.getString("qrcode"), Base64.DEFAULT);
	}
}
