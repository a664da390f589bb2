package com.tencent.pay.tv;

/** How a purchase started by APAndroidPay.launchPay ends, told to the game. */
public interface IAPPayCallBack {

	/** The order was paid. */
	void onPaySuccess(int resultCode, int payState);

	/** Left without a known payment: -1 error, 4 place the order again, 5 left or result unknown. */
	void onPayError(int resultCode, String resultMsg);
}
