package com.tencent.pay.tv.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.pay.tv.APAndroidPay;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The billing hosts an https request may reach when its certificate does not name them: the
 * built-in domains until the server's get_ip_list answer (kept in SharedPreferences) replaces them.
 */
public class APIPList {

	public static final String PREFS_NAME = "unipay_iplist";
	public static final String PREFS_KEY = "iplist";

	private static APIPList instance = null;

	private final HashSet<String> ipList = new HashSet<String>();

	private APIPList() {
		ipList.add(APUrlConf.UNIPAY_RELEASE_DOMAIN);
		ipList.add(APUrlConf.UNIPAY_SANDBOX_DOMAIN);
		loadIpList();
	}

	public static APIPList getInstance() {
		if (instance == null) {
			instance = new APIPList();
		}
		return instance;
	}

	public synchronized boolean checkIpInList(String host) {
		return ipList.contains(host);
	}

	/** Asks the server for its current list. */
	public void updateIpList() {
		APNetworkManager.getInstance().getIpList(new IpListUpdateObserver(this));
	}

	synchronized void loadIpList() {
		Context context = APAndroidPay.singleton().applicationContext;
		if (context == null) {
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String saved = prefs.getString(PREFS_KEY, "");
		if (!saved.equals("")) {
			ipList.clear();
			ipList.addAll(Arrays.asList(saved.split(",")));
		}
	}
}
