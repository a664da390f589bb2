/*
 * Builds and sends the token request for a goods purchase. constructParam reads the order from
 * APDataInterface, packs the item, price and count into one payitem field, and hands the map to
 * putEncryptParam. APGoodsTestOrderReq reuses this parameter building and swaps only the
 * endpoints.
 */
package com.tencent.pay.tv.network.modle;

import com.tencent.pay.tv.data.buyInfo.APBuyGoodsInfo;
import com.tencent.pay.tv.data.orderInfo.APOrderInfo;
import com.tencent.pay.tv.http.APHttpReqPost;
import com.tencent.pay.tv.http.APUrlConf;
import com.tencent.pay.tv.tool.APDataInterface;

import java.util.HashMap;

/** Places the SDK's order for the goods in hand; the answer is its token. */
public class APGoodsTokenReq extends APHttpReqPost {

	public APGoodsTokenReq() {
		super();
		setOfferUrl(APUrlConf.AP_GOODSTOKEN_CUSTOM_FCG, APUrlConf.AP_GOODSTOKEN_DEV_FCG,
				APUrlConf.AP_GOODSTOKEN_SANDBOX_FCG, APUrlConf.AP_GOODSTOKEN_FCG);
	}

	@Override
	public void constructParam() {
		APOrderInfo orderInfo = APDataInterface.singleton().getOrderInfo();
		// The order's buyInfo must be an APBuyGoodsInfo, or this cast throws ClassCastException.
		APBuyGoodsInfo goods = (APBuyGoodsInfo) orderInfo.buyInfo;
		HashMap<String, String> param = new HashMap<String, String>();
		// payitem: id*price in fen*count
		param.put("payitem", goods.productId + "*" + goods.price + "*" + orderInfo.saveNum);
		param.put("goodsmeta", goods.name);
		putEncryptParam(param);
	}

	public void startService() {
		startRequest();
	}
}
