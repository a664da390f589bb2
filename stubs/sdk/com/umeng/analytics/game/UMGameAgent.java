// Stand-in for the Umeng game analytics SDK: records the calls (standin.SdkCalls).
package com.umeng.analytics.game;

import android.content.Context;

import standin.SdkCalls;

public class UMGameAgent {
	public static void setDebugMode(boolean debug) {
		SdkCalls.record("UMGameAgent.setDebugMode(" + debug + ")");
	}

	public static void init(Context context) {
		SdkCalls.record("UMGameAgent.init()");
	}

	public static void setPlayerLevel(int level) {
		SdkCalls.record("UMGameAgent.setPlayerLevel(" + level + ")");
	}

	public static void onResume(Context context) {
		SdkCalls.record("UMGameAgent.onResume(" + context.getClass().getSimpleName() + ")");
	}

	public static void onPause(Context context) {
		SdkCalls.record("UMGameAgent.onPause(" + context.getClass().getSimpleName() + ")");
	}
}
