package com.tencent.pay.tv.data.orderInfo;

import com.tencent.pay.tv.data.buyInfo.APBuyInfo;

public class APOrderInfo {

	/** 0 game coins, 1 goods, 4 month service, 5 unified month service */
	public int saveType = 0;
	public String saveNum = "";
	public APBuyInfo buyInfo;
	public String tokenId = "";
	/** 1: the game placed the order and handed its token in; 0: the SDK asks for the token */
	public int tokenType = 0;
	/** seconds the token can be paid; 0 keeps the QR screen's own span */
	public int tokenValidTime = 0;
}
