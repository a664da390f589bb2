/*
 * Answer for the goods test order; it adds nothing, so the reply is handled exactly as
 * APGetTokenAns handles it.
 */
package com.tencent.pay.tv.network.modle;

import android.os.Handler;

import com.tencent.pay.tv.http.IAPHttpAnsObserver;

import java.util.HashMap;

public class APGoodsTestOrderAns extends APGetTokenAns {

	public APGoodsTestOrderAns(Handler handler, IAPHttpAnsObserver observer, HashMap preRequests, String httpReqKey) {
		super(handler, observer, preRequests, httpReqKey);
	}
}
