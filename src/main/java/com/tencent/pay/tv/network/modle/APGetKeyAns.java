/*
 * Stores the server's new crypto key and its key time, which putEncryptParam then sends as
 * encrypt_msg and key_time.
 */
package com.tencent.pay.tv.network.modle;

import android.os.Handler;

import com.tencent.pay.tv.http.APBaseHttpAns;
import com.tencent.pay.tv.http.IAPHttpAnsObserver;
import com.tencent.pay.tv.tool.APAppDataInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class APGetKeyAns extends APBaseHttpAns {

	public APGetKeyAns(Handler handler, IAPHttpAnsObserver observer, HashMap preRequests, String httpReqKey) {
		super(handler, observer, preRequests, httpReqKey);
	}

	@Override
	protected void onReceive(JSONObject json) throws JSONException {
		// A missing secret_key throws before anything is set; a missing key_time throws after the
		// key is stored. Either way the answer becomes ERROR_FORMAT.
		APAppDataInterface.singleton().setCryptoKey(json.getString("secret_key"));
		APAppDataInterface.singleton().setCryptKeyTime(json.getString("key_time"));
	}
}
