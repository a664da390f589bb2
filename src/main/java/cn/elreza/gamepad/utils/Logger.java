package cn.elreza.gamepad.utils;

import android.util.Log;

/**
 * The SDK's log: every line goes to logcat under its tag ("GamePad" when none is given).
 */
public class Logger {
	private static final String TAG = "GamePad";

	public static void log(Object msg) {
		Log.v(TAG, String.valueOf(msg));
	}

	public static void debug(String msg) {
		debug(TAG, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void warn(String msg) {
		warn(TAG, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}
}
