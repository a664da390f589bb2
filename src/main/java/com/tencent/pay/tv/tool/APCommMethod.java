/*
 * Static helpers shared by the pay SDK: query-string building for usage records, resource-id
 * lookup by name, and the two callbacks that end a purchase. Both callbacks call dataReport first
 * and only then notify the game's IAPPayCallBack.
 */
package com.tencent.pay.tv.tool;

import android.content.Context;

import com.tencent.pay.tv.APAndroidPay;
import com.tencent.pay.tv.IAPPayCallBack;
import com.tencent.pay.tv.http.APNetworkManager;

import java.util.Iterator;
import java.util.Map;

public class APCommMethod {

	private static final String SDK_VERSION = "1.0.0";

	/** name=value pairs joined by '&', each value URL-encoded once */
	public static String MaptoString(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			// A '&' goes only between pairs, so an empty map gives "". Keys are not encoded, and
			// pairs follow the map's iteration order; for example {a="x y"} gives "a=x+y".
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(APTools.urlEncode(entry.getValue(), 1));
		}
		return sb.toString();
	}

	public static String getVersion() {
		return SDK_VERSION;
	}

	public static int getLayoutId(Context context, String name) {
		// getIdentifier returns 0 when the package has no resource of that name and type, so
		// callers must check for 0.
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/** Tells the game the purchase ended without a known payment (codes: -1 error, 4 order again, 5 left or unknown). */
	public static void payErrorCallBack(int resultCode, String resultMsg) {
		APNetworkManager.getInstance().dataReport(null);
		IAPPayCallBack callBack = APAndroidPay.singleton().callBack;
		// With no callback registered, the result is dropped after the report has been sent.
		if (callBack != null) {
			callBack.onPayError(resultCode, resultMsg);
		}
	}

	public static void paySuccCallBack(int resultCode, int payState) {
		APNetworkManager.getInstance().dataReport(null);
		IAPPayCallBack callBack = APAndroidPay.singleton().callBack;
		if (callBack != null) {
			callBack.onPaySuccess(resultCode, payState);
		}
	}
}
