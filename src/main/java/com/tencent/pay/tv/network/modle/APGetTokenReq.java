/*
 * Builds and sends the token request for the order held in APDataInterface. The constructor picks
 * the endpoint set. constructParam copies the order's save type, quantity and item name into a map
 * and hands it to putEncryptParam. startService then sends the request.
 */
package com.tencent.pay.tv.network.modle;

import com.tencent.pay.tv.data.orderInfo.APOrderInfo;
import com.tencent.pay.tv.http.APHttpReqPost;
import com.tencent.pay.tv.http.APUrlConf;
import com.tencent.pay.tv.tool.APDataInterface;

import java.util.HashMap;

/** Places the SDK's order for the order in hand; the answer is its token. */
public class APGetTokenReq extends APHttpReqPost {

	public APGetTokenReq() {
		super();
		setOfferUrl(APUrlConf.AP_GETTOKEN_CUSTOM_FCG, APUrlConf.AP_GETTOKEN_DEV_FCG,
				APUrlConf.AP_GETTOKEN_SANDBOX_FCG, APUrlConf.AP_GETTOKEN_FCG);
	}

	@Override
	public void constructParam() {
		// The order must be set in APDataInterface before this runs; a null order, or a null
		// buyInfo, throws NullPointerException here.
		APOrderInfo orderInfo = APDataInterface.singleton().getOrderInfo();
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("save_type", Integer.toString(orderInfo.saveType));
		param.put("buy_quantity", orderInfo.saveNum);
		param.put("name", orderInfo.buyInfo.name);
		putEncryptParam(param);
	}

	public void startService() {
		startRequest();
	}
}
