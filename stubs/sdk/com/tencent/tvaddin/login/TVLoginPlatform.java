// Stand-in for the TV add-in's QR login (standalone mode): the player scans on the phone and the
// add-in comes back into the activity, for the account a run sets (com.tencent.msdk.api.StandInAccount).
package com.tencent.tvaddin.login;

import android.app.Activity;

import com.tencent.msdk.api.StandInAccount;
import com.tencent.msdk.consts.EPlatform;

import standin.SdkCalls;

public class TVLoginPlatform {
	public static void QrCodeLogin(EPlatform platform, Activity activity, long tvAppId, long appId) {
		SdkCalls.record("TVLoginPlatform.QrCodeLogin(" + platform + "," + tvAppId + "," + appId + ")");
		StandInAccount.qrLogin(platform, activity);
	}
}
