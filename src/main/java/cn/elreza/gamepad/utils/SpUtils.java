/*
 * Stores and reads string values in the private SharedPreferences file "gamepad_mapping", one
 * value per key; save writes in the background through apply.
 */
package cn.elreza.gamepad.utils;

import android.content.Context;

/**
 * The saved key mappings (SharedPreferences "gamepad_mapping", by descriptor).
 */
public class SpUtils {
	private static final String NAME = "gamepad_mapping";

	public static void save(Context context, String key, String value) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	/**
	 * defValue comes back when nothing is stored under key.
	 */
	public static String get(Context context, String key, String defValue) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
	}
}
