/*
 * Writes info and warning logs under the tag "UniPay." followed by the caller's own tag.
 */
package com.tencent.pay.tv.common.tool;

import android.util.Log;

public class APLog {

	private static final String TAG = "UniPay.";

	public static void i(String tag, String msg) {
		Log.i(TAG + tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(TAG + tag, msg);
	}
}
