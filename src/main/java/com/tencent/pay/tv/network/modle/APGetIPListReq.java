/*
 * Asks the billing server over plain http for the host list that APIPList keeps.
 */
package com.tencent.pay.tv.network.modle;

import com.tencent.pay.tv.http.APHttpReqPost;
import com.tencent.pay.tv.http.APUrlConf;
import com.tencent.pay.tv.tool.APAppDataInterface;
import com.tencent.pay.tv.tool.APCommMethod;

public class APGetIPListReq extends APHttpReqPost {

	public APGetIPListReq() {
		super();
		// setOfferUrl fills each path with the offer id, and the custom one with the custom cgi as
		// well.
		setOfferUrl(APUrlConf.AP_QUERY_IPLIST_CUSTOM_FCG, APUrlConf.AP_QUERY_IPLIST_DEV_FCG,
				APUrlConf.AP_QUERY_IPLIST_SANDBOX_FCG, APUrlConf.AP_QUERY_IPLIST_FCG);
	}

	@Override
	public void constructParam() {
		// Sent without encryption or user fields.
		this.httpParam.reqParam.put("offer_id", APAppDataInterface.singleton().getOfferid());
		this.httpParam.reqParam.put("format", "json");
		this.httpParam.reqParam.put("sdkversion", APCommMethod.getVersion());
	}

	public void startService() {
		startRequest();
	}
}
