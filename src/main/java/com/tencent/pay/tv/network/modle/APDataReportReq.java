/*
 * Builds a plain http POST with offer id, openid and SDK version; startService adds the record
 * before sending.
 */
package com.tencent.pay.tv.network.modle;

import com.tencent.pay.tv.http.APHttpReqPost;
import com.tencent.pay.tv.http.APUrlConf;
import com.tencent.pay.tv.tool.APAppDataInterface;
import com.tencent.pay.tv.tool.APCommMethod;
import com.tencent.pay.tv.tool.APDataInterface;

/** Sends one APDataReportManager record to the log server. */
public class APDataReportReq extends APHttpReqPost {

	public APDataReportReq() {
		super();
		setOfferUrl(APUrlConf.AP_LOGREPORT_CUSTOM_FCG, APUrlConf.AP_LOGREPORT_DEV_FCG,
				APUrlConf.AP_LOGREPORT_SANDBOX_FCG, APUrlConf.AP_LOGREPORT_FCG);
	}

	@Override
	public void constructParam() {
		this.httpParam.reqParam.put("offer_id", APAppDataInterface.singleton().getOfferid());
		// A missing user info sends an empty openid instead of failing.
		this.httpParam.reqParam.put("openid", APDataInterface.singleton().getUserInfo() == null ? ""
				: APDataInterface.singleton().getUserInfo().openId);
		this.httpParam.reqParam.put("format", "json");
		this.httpParam.reqParam.put("sdkversion", APCommMethod.getVersion());
	}

	public void startService(String reportData) {
		// The record goes in before startRequest calls constructParam, which adds to the same map,
		// so the record is kept.
		this.httpParam.reqParam.put("record", reportData);
		startRequest();
	}
}
