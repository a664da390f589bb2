// Stand-in helper (not an SDK class): the account a run signs in with, shared by the sign-in
// stand-ins (WGPlatform, WGPlatformWrapper, TVLoginPlatform). Set by JVM properties:
//   signin.account     the player's number (no account: every login answers a failure flag)
//   signin.nick        the nick name (default: the number), signin.imgUrl the avatar URL (default "")
//   signin.flag        a flag the player's answer forces, e.g. 1001 (QQ cancel), 2002/2003 (WeChat cancel/deny)
//   signin.controller  the selectedController the add-in reports (optional)
// A login answers flag 0 with an openid made from the account and platform and fresh tokens.
package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.remote.api.PersonInfo;
import com.tencent.msdk.remote.api.RelationRet;

import java.security.MessageDigest;
import java.util.UUID;

public final class StandInAccount {
	static final int QQ_LOGIN_FAIL = 1002;
	static final int WX_LOGIN_FAIL = 2004;
	static final int NO_RECORD = -1;

	// the login record of this run (flag 0 once logged in)
	static final LoginRet record = new LoginRet();

	private StandInAccount() {
	}

	public static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	// the answer to a login on platform; a success becomes the login record
	public static LoginRet login(EPlatform platform) {
		LoginRet ret = new LoginRet();
		if (platform == EPlatform.ePlatform_None) {
			ret.copyFrom(record);
			return ret;
		}
		String account = System.getProperty("signin.account", "");
		int forced = Integer.parseInt(System.getProperty("signin.flag", "0"));
		ret.platform = platform.val();
		if (forced != 0 || account.isEmpty()) {
			ret.flag = forced != 0 ? forced : platform == EPlatform.ePlatform_QQ ? QQ_LOGIN_FAIL : WX_LOGIN_FAIL;
			return ret;
		}
		ret.flag = 0;
		ret.open_id = md5(platform.val() + ":" + account).toUpperCase();
		ret.accessToken = UUID.randomUUID().toString().replace("-", "");
		ret.payToken = platform == EPlatform.ePlatform_QQ ? UUID.randomUUID().toString().replace("-", "") : ret.accessToken;
		ret.pf = platform == EPlatform.ePlatform_QQ ? "qq_m_qq-android" : "wechat_wx-android";
		ret.pf_key = md5(ret.open_id + ret.accessToken);
		record.copyFrom(ret);
		return ret;
	}

	public static void logout() {
		record.copyFrom(new LoginRet());
	}

	public static void getRecord(LoginRet ret) {
		ret.copyFrom(record);
		if (record.flag != 0) {
			ret.flag = NO_RECORD;
		}
	}

	// the player's profile when logged in on platform, else flag -1
	public static RelationRet myInfo(EPlatform platform) {
		RelationRet ret = new RelationRet();
		if (record.flag == 0 && record.platform == platform.val()) {
			PersonInfo p = new PersonInfo();
			String account = System.getProperty("signin.account", "");
			p.nickName = System.getProperty("signin.nick", account);
			p.pictureLarge = System.getProperty("signin.imgUrl", "");
			ret.persons.add(p);
			ret.flag = 0;
		}
		return ret;
	}

	// the QR login: the player scans the code on the phone; on success the add-in comes back into
	// the activity with the user and the login, else the observer hears the failure flag
	public static void qrLogin(final EPlatform platform, final Activity activity) {
		post(new Runnable() {
			public void run() {
				LoginRet ret = login(platform);
				if (ret.flag != 0) {
					WGPlatform.notifyLogin(ret);
					return;
				}
				Intent back = new Intent(activity, activity.getClass());
				back.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				String account = System.getProperty("signin.account");
				back.putExtra("account", Long.parseLong(account));
				back.putExtra("nick", System.getProperty("signin.nick", account));
				back.putExtra("imgUrl", System.getProperty("signin.imgUrl", ""));
				if (System.getProperty("signin.controller") != null) {
					back.putExtra("selectedController", Integer.parseInt(System.getProperty("signin.controller")));
				}
				back.putExtra("msdk_flag", ret.flag);
				back.putExtra("msdk_platform", ret.platform);
				back.putExtra("msdk_openid", ret.open_id);
				back.putExtra("msdk_access_token", ret.accessToken);
				back.putExtra("msdk_pay_token", ret.payToken);
				back.putExtra("msdk_pf", ret.pf);
				back.putExtra("msdk_pf_key", ret.pf_key);
				activity.startActivity(back);
			}
		});
	}

	// the login that a QR login's intent carries, null when it carries none
	static LoginRet fromIntent(Intent intent) {
		if (!intent.hasExtra("msdk_flag")) {
			return null;
		}
		LoginRet ret = new LoginRet();
		ret.flag = intent.getIntExtra("msdk_flag", -1);
		ret.platform = intent.getIntExtra("msdk_platform", 0);
		ret.open_id = intent.getStringExtra("msdk_openid");
		ret.accessToken = intent.getStringExtra("msdk_access_token");
		ret.payToken = intent.getStringExtra("msdk_pay_token");
		ret.pf = intent.getStringExtra("msdk_pf");
		ret.pf_key = intent.getStringExtra("msdk_pf_key");
		if (ret.flag == 0) {
			record.copyFrom(ret);
		}
		return ret;
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
