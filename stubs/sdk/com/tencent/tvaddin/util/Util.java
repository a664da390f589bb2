// Stand-in for the TV add-in's utilities: the APK's channel, from the application's meta-data
// APK_CHANNEL ("" when the manifest names none).
package com.tencent.tvaddin.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Util {
	public static String getAPKChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("APK_CHANNEL") != null) {
				return String.valueOf(info.metaData.get("APK_CHANNEL"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
