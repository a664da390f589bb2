/*
 * Holds the player's session and platform fields that requests put into their parameters.
 */
package com.tencent.pay.tv.data.userInfo;

public class APUserInfo {

	public String openId = "";
	public String openKey = "";
	public String sessionId = "";
	public String sessionType = "";
	public String pf = "";
	public String pfKey = "";
}
