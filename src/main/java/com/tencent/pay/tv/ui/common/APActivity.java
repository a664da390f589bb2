package com.tencent.pay.tv.ui.common;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.pay.tv.data.orderInfo.APOrderInfo;
import com.tencent.pay.tv.tool.APDataInterface;

/** Base of the pay screens: the order in hand, and a place on APUICommonMethod's screen stack. */
public class APActivity extends Activity {

	public int saveType;
	public APOrderInfo orderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderInfo = APDataInterface.singleton().getOrderInfo();
		if (orderInfo != null) {
			saveType = orderInfo.saveType;
		}
		APUICommonMethod.pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		APUICommonMethod.removeActivity(this);
	}
}
