/*
 * Holds a month-service purchase: its service code and name, product id, renewal flag and remark.
 */
package com.tencent.pay.tv.data.buyInfo;

public class APBuyMonthInfo extends APBuyInfo {

	public String serviceCode = "";
	public String serviceName = "";
	public String productId = "";
	/** "1" renews the service automatically */
	public String serUpdate = "0";
	public String payRemark = "";
}
