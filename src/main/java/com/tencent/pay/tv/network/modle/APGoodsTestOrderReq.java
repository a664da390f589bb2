package com.tencent.pay.tv.network.modle;

import com.tencent.pay.tv.http.APUrlConf;

/** A test order for the goods in hand (no release path: the release host takes the sandbox one), with the game's ext. */
public class APGoodsTestOrderReq extends APGoodsTokenReq {

	public APGoodsTestOrderReq() {
		super();
		setOfferUrl(APUrlConf.AP_GOODSORDER_CUSTOM_FCG, APUrlConf.AP_GOODSORDER_DEV_FCG,
				APUrlConf.AP_GOODSORDER_SANDBOX_FCG, APUrlConf.AP_GOODSORDER_SANDBOX_FCG);
	}

	public void startService(String ext) {
		this.httpParam.reqParam.put("app_metadata", ext);
		startRequest();
	}
}
