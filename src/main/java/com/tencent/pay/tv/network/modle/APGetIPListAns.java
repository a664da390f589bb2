/*
 * Runs on the worker thread for a ret 0 answer: the ip_list array is joined with commas and
 * committed to the preferences that APIPList.loadIpList splits again.
 */
package com.tencent.pay.tv.network.modle;

import android.content.Context;
import android.os.Handler;

import com.tencent.pay.tv.APAndroidPay;
import com.tencent.pay.tv.http.APBaseHttpAns;
import com.tencent.pay.tv.http.APIPList;
import com.tencent.pay.tv.http.IAPHttpAnsObserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/** The server's list of billing hosts, saved where APIPList reads it. */
public class APGetIPListAns extends APBaseHttpAns {

	public APGetIPListAns(Handler handler, IAPHttpAnsObserver observer, HashMap preRequests, String httpReqKey) {
		super(handler, observer, preRequests, httpReqKey);
	}

	@Override
	protected void onReceive(JSONObject json) throws JSONException {
		JSONArray list = json.getJSONArray("ip_list");
		StringBuilder sb = new StringBuilder();
		// E.g. ["a","b"] becomes "a,b"; an empty array stores "", which loadIpList reads as
		// nothing saved.
		for (int i = 0; i < list.length(); i++) {
			sb.append(i == 0 ? "" : ",").append(list.getString(i));
		}
		// A missing ip_list throws before this line, so onFinish reports ERROR_FORMAT and nothing
		// is written.
		APAndroidPay.singleton().applicationContext.getSharedPreferences(APIPList.PREFS_NAME, Context.MODE_PRIVATE)
				.edit().putString(APIPList.PREFS_KEY, sb.toString()).commit();
	}
}
