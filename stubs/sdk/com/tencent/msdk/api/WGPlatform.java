// Stand-in for the sign-in SDK (MSDK), standalone mode: QR login, the add-in's callback, the
// login record and the profile queries, answered for the account a run sets (StandInAccount).
package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;

import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.remote.api.RelationRet;

import standin.SdkCalls;

public class WGPlatform {
	private static Activity activity;
	private static WGPlatformObserver observer;

	public static void Initialized(Activity a, MsdkBaseInfo info) {
		activity = a;
		SdkCalls.record("WGPlatform.Initialized(" + info.qqAppId + "," + info.wxAppId + ")");
	}

	public static void WGSetObserver(WGPlatformObserver o) {
		observer = o;
	}

	public static void WGSetPermission(int permission) {
		SdkCalls.record("WGPlatform.WGSetPermission(" + permission + ")");
	}

	public static void WGQrCodeLogin(EPlatform platform) {
		SdkCalls.record("WGPlatform.WGQrCodeLogin(" + platform + ")");
		StandInAccount.qrLogin(platform, activity);
	}

	public static void handleCallback(Intent intent) {
		SdkCalls.record("WGPlatform.handleCallback()");
		LoginRet ret = StandInAccount.fromIntent(intent);
		if (ret != null) {
			notifyLogin(ret);
		}
	}

	static void notifyLogin(final LoginRet ret) {
		final WGPlatformObserver o = observer;
		if (o != null) {
			StandInAccount.post(new Runnable() {
				public void run() {
					o.OnLoginNotify(ret);
				}
			});
		}
	}

	public static void WGGetLoginRecord(LoginRet ret) {
		StandInAccount.getRecord(ret);
	}

	public static void WGQueryQQMyInfo() {
		queryMyInfo(EPlatform.ePlatform_QQ);
	}

	public static void WGQueryWXMyInfo() {
		queryMyInfo(EPlatform.ePlatform_Weixin);
	}

	private static void queryMyInfo(EPlatform platform) {
		SdkCalls.record("WGPlatform.queryMyInfo(" + platform + ")");
		final RelationRet ret = StandInAccount.myInfo(platform);
		final WGPlatformObserver o = observer;
		if (o != null) {
			StandInAccount.post(new Runnable() {
				public void run() {
					o.OnRelationNotify(ret);
				}
			});
		}
	}

	public static void WGLogout() {
		SdkCalls.record("WGPlatform.WGLogout()");
		StandInAccount.logout();
	}

	public static void onResume() {
		SdkCalls.record("WGPlatform.onResume()");
	}

	public static void onPause() {
		SdkCalls.record("WGPlatform.onPause()");
	}

	public static void onDestory(Activity a) {
		SdkCalls.record("WGPlatform.onDestory(" + a.getClass().getSimpleName() + ")");
	}
}
