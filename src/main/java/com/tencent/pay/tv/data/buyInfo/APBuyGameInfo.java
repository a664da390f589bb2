package com.tencent.pay.tv.data.buyInfo;

public class APBuyGameInfo extends APBuyInfo {

	/** game coins for one yuan */
	public int rate = 1;

	public String getCost(String saveNum) {
		return formatCost(Long.parseLong(saveNum) * 100 / rate);
	}
}
