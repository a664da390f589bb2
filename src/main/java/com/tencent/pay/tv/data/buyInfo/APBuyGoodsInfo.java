package com.tencent.pay.tv.data.buyInfo;

public class APBuyGoodsInfo extends APBuyInfo {

	public String productId = "";
	/** price of one item, in fen */
	public int price = 0;

	public String getCost(String saveNum) {
		return formatCost(Long.parseLong(saveNum) * price);
	}
}
