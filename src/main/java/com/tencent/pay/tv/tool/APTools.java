/*
 * Small static helpers for the pay screens: screen height in pixels, and URL encoding applied a
 * given number of times.
 */
package com.tencent.pay.tv.tool;

import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class APTools {

	public static int getHeightPixels(Activity activity) {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}

	/** URL-encodes s as UTF-8, times times over */
	public static String urlEncode(String s, int times) {
		// null becomes "", and times of 0 or less returns the input unchanged; times 2 turns "a b"
		// into "a+b", then "a%2Bb".
		String out = s == null ? "" : s;
		try {
			for (int i = 0; i < times; i++) {
				out = URLEncoder.encode(out, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
		}
		return out;
	}
}
