package cn.elreza.gamepad.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 应用和设备信息
 */
public class AppUtils {

	/**
	 * The device as the maker's server records it with mappings: os, version, maker and model.
	 */
	public static String getClientInfo() {
		return "android|" + Build.VERSION.SDK_INT + "|" + Build.MANUFACTURER + "|" + Build.MODEL;
	}

	/**
	 * The statistics pid of this app: the MD5 of its package name, as 32 hex digits.
	 */
	public static String getPid(Context context) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(context.getPackageName().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 设备名 (shown to phones) */
	public static String getDeviceName() {
		return Build.MODEL;
	}

	/** 应用名 */
	public static String getAppName(Context context) {
		ApplicationInfo info = context.getApplicationInfo();
		return String.valueOf(context.getPackageManager().getApplicationLabel(info));
	}
}
