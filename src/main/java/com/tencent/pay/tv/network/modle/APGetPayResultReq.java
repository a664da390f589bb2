package com.tencent.pay.tv.network.modle;

import com.tencent.pay.tv.http.APHttpReqPost;
import com.tencent.pay.tv.http.APUrlConf;
import com.tencent.pay.tv.tool.APAppDataInterface;
import com.tencent.pay.tv.tool.APDataInterface;

/**
 * Asks the push server for the state of the QR code shown under this uuid. The server holds the
 * request until the state changes or its wait ends.
 */
public class APGetPayResultReq extends APHttpReqPost {

	public APGetPayResultReq() {
		super();
		setUrl(APUrlConf.AP_GETPAYRESULT_FCG, APUrlConf.AP_GETPAYRESULT_DEV_FCG,
				APUrlConf.AP_GETPAYRESULT_SANDBOX_FCG, APUrlConf.AP_GETPAYRESULT_FCG);
	}

	@Override
	protected String getHost(String env) {
		if (env.equals("dev")) {
			return APUrlConf.UNIPAY_GETPAYRESUTL_DEV_DOMAIN;
		} else if (env.equals("sandbox")) {
			return APUrlConf.UNIPAY_GETPAYRESUTL_SANDBOX_DOMAIN;
		} else if (env.equals("custom")) {
			return APUrlConf.UNIPAY_GETPAYRESUTL_CUSTOM_DOMAIN;
		}
		return APUrlConf.UNIPAY_GETPAYRESUTL_RELEASE_DOMAIN;
	}

	@Override
	public void constructParam() {
		this.httpParam.reqParam.put("uuid", APDataInterface.singleton().getUuid());
		this.httpParam.reqParam.put("offer_id", APAppDataInterface.singleton().getOfferid());
		this.httpParam.reqParam.put("token_id", APDataInterface.singleton().getOrderInfo().tokenId);
		this.httpParam.reqParam.put("format", "json");
	}

	public void startService() {
		startRequest();
	}
}
