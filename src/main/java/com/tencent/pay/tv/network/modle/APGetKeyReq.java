package com.tencent.pay.tv.network.modle;

import com.tencent.pay.tv.data.userInfo.APUserInfo;
import com.tencent.pay.tv.http.APHttpsReqPost;
import com.tencent.pay.tv.http.APUrlConf;
import com.tencent.pay.tv.tool.APCommMethod;
import com.tencent.pay.tv.tool.APDataInterface;

/** Fetches the key that APToolAES encrypts with; over https, so it goes out in the clear. */
public class APGetKeyReq extends APHttpsReqPost {

	/** the key that encrypt_msg is made with */
	public static final int TYPE_CRYPTO = 1;
	/** no key yet */
	public static final int ACTION_NEW = 0;
	/** the server refused the key in hand */
	public static final int ACTION_RENEW = 1;

	private int type;
	private int action;

	public APGetKeyReq() {
		super();
		setOfferUrl(APUrlConf.AP_GETDECKEY_CUSTOM_FCG, APUrlConf.AP_GETDECKEY_DEV_FCG,
				APUrlConf.AP_GETDECKEY_SANDBOX_FCG, APUrlConf.AP_GETDECKEY_FCG);
	}

	@Override
	public void constructParam() {
		APUserInfo user = APDataInterface.singleton().getUserInfo();
		this.httpParam.reqParam.put("openid", user.openId);
		this.httpParam.reqParam.put("openkey", user.openKey);
		this.httpParam.reqParam.put("session_id", user.sessionId);
		this.httpParam.reqParam.put("session_type", user.sessionType);
		this.httpParam.reqParam.put("pf", user.pf);
		this.httpParam.reqParam.put("pfkey", user.pfKey);
		this.httpParam.reqParam.put("key_type", Integer.toString(type));
		this.httpParam.reqParam.put("get_key_type", Integer.toString(action));
		this.httpParam.reqParam.put("key_len", "newkey");
		this.httpParam.reqParam.put("format", "json");
		this.httpParam.reqParam.put("sdkversion", APCommMethod.getVersion());
	}

	public void starService(int type, int action) {
		this.type = type;
		this.action = action;
		startRequest();
	}
}
