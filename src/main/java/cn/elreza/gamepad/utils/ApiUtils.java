package cn.elreza.gamepad.utils;

import android.os.Build;

/**
 * API level checks.
 */
public class ApiUtils {

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
}
