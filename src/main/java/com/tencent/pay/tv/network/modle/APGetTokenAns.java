package com.tencent.pay.tv.network.modle;

import android.os.Handler;

import com.tencent.pay.tv.data.orderInfo.APOrderInfo;
import com.tencent.pay.tv.http.APBaseHttpAns;
import com.tencent.pay.tv.http.IAPHttpAnsObserver;
import com.tencent.pay.tv.tool.APDataInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/** An order's token: kept in the order in hand, with its url and how long it can be paid. */
public class APGetTokenAns extends APBaseHttpAns {

	public APGetTokenAns(Handler handler, IAPHttpAnsObserver observer, HashMap preRequests, String httpReqKey) {
		super(handler, observer, preRequests, httpReqKey);
	}

	@Override
	protected void onReceive(JSONObject json) throws JSONException {
		APOrderInfo orderInfo = APDataInterface.singleton().getOrderInfo();
		orderInfo.tokenId = json.getString("token");
		orderInfo.tokenValidTime = json.optInt("token_valid_time");
		APDataInterface.singleton().setTokenUrl(json.getString("url_params"));
	}
}
