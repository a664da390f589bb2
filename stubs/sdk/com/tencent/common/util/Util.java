// Stand-in for the TV SDK's common utilities: the device's MAC address, from its Wi-Fi connection.
package com.tencent.common.util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class Util {
	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}
}
