// Stand-in for the Umeng analytics SDK: records the calls (standin.SdkCalls).
package com.umeng.analytics;

import android.content.Context;

import standin.SdkCalls;

public class MobclickAgent {
	public enum EScenarioType {
		E_UM_GAME
	}

	public static void setScenarioType(Context context, EScenarioType type) {
		SdkCalls.record("MobclickAgent.setScenarioType(" + type + ")");
	}
}
