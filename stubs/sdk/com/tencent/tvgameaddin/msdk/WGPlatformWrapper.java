// Stand-in for the TV hall add-in's sign-in wrapper (hall mode): the hall logs the player in and
// answers OnLoginNotify, for the account a run sets (com.tencent.msdk.api.StandInAccount).
package com.tencent.tvgameaddin.msdk;

import android.app.Activity;

import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.api.StandInAccount;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.remote.api.RelationRet;

import standin.SdkCalls;

public class WGPlatformWrapper {
	public interface WGPlatformWrapperObserver {
		void OnLoginNotify(LoginRet ret);

		void OnShareNotify(ShareRet ret);

		void OnRelationNotify(RelationRet ret);
	}

	private static WGPlatformWrapperObserver observer;

	public static void Initialized(Activity activity, MsdkBaseInfo info) {
		SdkCalls.record("WGPlatformWrapper.Initialized(" + info.qqAppId + "," + info.wxAppId + ")");
	}

	public static void WGSetObserver(WGPlatformWrapperObserver o) {
		observer = o;
	}

	public static void WGLogin(final EPlatform platform) {
		SdkCalls.record("WGPlatformWrapper.WGLogin(" + platform + ")");
		final WGPlatformWrapperObserver o = observer;
		if (o != null) {
			StandInAccount.post(new Runnable() {
				public void run() {
					o.OnLoginNotify(StandInAccount.login(platform));
				}
			});
		}
	}

	public static void WGQueryQQMyInfo() {
		queryMyInfo(EPlatform.ePlatform_QQ);
	}

	public static void WGQueryWXMyInfo() {
		queryMyInfo(EPlatform.ePlatform_Weixin);
	}

	private static void queryMyInfo(EPlatform platform) {
		SdkCalls.record("WGPlatformWrapper.queryMyInfo(" + platform + ")");
		final RelationRet ret = StandInAccount.myInfo(platform);
		final WGPlatformWrapperObserver o = observer;
		if (o != null) {
			StandInAccount.post(new Runnable() {
				public void run() {
					o.OnRelationNotify(ret);
				}
			});
		}
	}

	public static void WGLogout() {
		SdkCalls.record("WGPlatformWrapper.WGLogout()");
		StandInAccount.logout();
	}
}
