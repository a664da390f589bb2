package cn.elreza.gamepad.utils;

import android.os.SystemProperties;

/**
 * 系统信息
 */
public class SystemUtils {

	/** 阿里云OS的版本 (system property ro.yunos.version), empty on plain Android. */
	public static String getAlibabaOsTag() {
		return SystemProperties.get("ro.yunos.version", "");
	}
}
