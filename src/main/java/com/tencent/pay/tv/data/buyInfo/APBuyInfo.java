/*
 * Base of each bought item, with its name and price text, e.g. 1234 fen gives "12.34元".
 */
package com.tencent.pay.tv.data.buyInfo;

public class APBuyInfo {

	public String name = "";

	/** fen -> "x.xx元" */
	protected static String formatCost(long fen) {
		return String.format("%d.%02d元", fen / 100, fen % 100);
	}
}
