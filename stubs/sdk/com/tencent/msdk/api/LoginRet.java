// Stand-in for the sign-in SDK (MSDK): a login's answer (flag 0 on success, else the failure flag).
package com.tencent.msdk.api;

public class LoginRet {
	// the token type of getTokenByType that answers the pay token
	private static final int QQ_PAY = 2;

	public int flag = -1;
	public int platform = 0;
	public String open_id = "";
	public String pf = "";
	public String pf_key = "";
	String accessToken = "";
	String payToken = "";

	public String getAccessToken() {
		return accessToken;
	}

	public String getTokenByType(int type) {
		return type == QQ_PAY ? payToken : accessToken;
	}

	void copyFrom(LoginRet r) {
		flag = r.flag;
		platform = r.platform;
		open_id = r.open_id;
		pf = r.pf;
		pf_key = r.pf_key;
		accessToken = r.accessToken;
		payToken = r.payToken;
	}
}
