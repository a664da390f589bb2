/*
 * Process-wide holder of the purchase in hand, created on the first singleton() call. The token
 * requests read the order from here, so setOrderInfo must run before they build their parameters.
 * getDataValid tells whether order, buy info and user are all present. The server's token URL is
 * stored alongside them.
 */
package com.tencent.pay.tv.tool;

import com.tencent.pay.tv.data.orderInfo.APOrderInfo;
import com.tencent.pay.tv.data.userInfo.APUserInfo;

import java.util.UUID;

/** The purchase in hand: the game's order and user, and what the server answered for them. */
public class APDataInterface {

	private static APDataInterface instance = null;

	private APOrderInfo orderInfo;
	private APUserInfo userInfo;
	private String tokenUrl = "";
	private final String discountId = "";
	/** the push channel the pay result is polled on */
	private final String uuid = UUID.randomUUID().toString();
	private final String cgiExtends = "";
	private final String userIMEI = "";
	private final String userMAC = "";

	public static APDataInterface singleton() {
		if (instance == null) {
			instance = new APDataInterface();
		}
		return instance;
	}

	public APOrderInfo getOrderInfo() {
		return orderInfo;
	}

	public void setOrderInfo(APOrderInfo orderInfo) {
		this.orderInfo = orderInfo;
	}

	public APUserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(APUserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public boolean getDataValid() {
		// True only when all three are non-null; the fields inside them are not checked.
		return orderInfo != null && orderInfo.buyInfo != null && userInfo != null;
	}

	public String getTokenUrl() {
		return tokenUrl;
	}

	public void setTokenUrl(String tokenUrl) {
		this.tokenUrl = tokenUrl;
	}

	public String getDiscountId() {
		return discountId;
	}

	public String getUuid() {
		return uuid;
	}

	public String getCgiExtends() {
		return cgiExtends;
	}

	public String getUserIMEI() {
		return userIMEI;
	}

	public String getUserMAC() {
		return userMAC;
	}
}
