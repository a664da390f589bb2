/*
 * Holds the host names and path templates for each billing API call, with dev, sandbox, release
 * and custom variants. Each path is a format template whose %s placeholders are filled in before
 * it is joined to a host; for example, String.format(AP_GETTOKEN_FCG, "abc") gives
 * /v1/r/abc/mobile_get_token. Templates with r as the first segment after /v1 take one argument.
 * IpListHostnameVerifier checks certificates against the release and sandbox API domains.
 */
package com.tencent.pay.tv.http;

public class APUrlConf {

	/**
	 * Hosts for most calls; the release and custom values are the same string, and dev is a bare
	 * IP address.
	 */
	public static final String UNIPAY_DEV_DOMAIN = "203.0.113.10";
	public static final String UNIPAY_SANDBOX_DOMAIN = "sandbox.api.billing.example";
	public static final String UNIPAY_RELEASE_DOMAIN = "api.billing.example";
	public static final String UNIPAY_CUSTOM_DOMAIN = "api.billing.example";
	
	/**
	 * Separate hosts for the pay-result call; the dev and sandbox values are identical.
	 */
	public static final String UNIPAY_GETPAYRESUTL_DEV_DOMAIN = "sandbox.web.billing.example";
	public static final String UNIPAY_GETPAYRESUTL_SANDBOX_DOMAIN = "sandbox.web.billing.example";
	public static final String UNIPAY_GETPAYRESUTL_RELEASE_DOMAIN = "web.billing.example";
	public static final String UNIPAY_GETPAYRESUTL_CUSTOM_DOMAIN = "web.billing.example";
	
	
	public static final String AP_GETTOKEN_DEV_FCG = "/v1/r/%s/mobile_get_token";
	public static final String AP_GETTOKEN_SANDBOX_FCG = "/v1/r/%s/mobile_get_token";
	public static final String AP_GETTOKEN_FCG = "/v1/r/%s/mobile_get_token";
	/**
	 * Custom templates take two arguments, filling the segment that the other variants fix to r.
	 */
	public static final String AP_GETTOKEN_CUSTOM_FCG = "/v1/%s/%s/mobile_get_token";
	
	/**
	 * Pay-result paths are the root and take no argument.
	 */
	public static final String AP_GETPAYRESULT_DEV_FCG = "/";
	public static final String AP_GETPAYRESULT_SANDBOX_FCG = "/";
	public static final String AP_GETPAYRESULT_FCG = "/";
	
	public static final String AP_GETVERIFY_DEV_FCG = "/v1/r/%s/mobile_get_image";
	public static final String AP_GETVERIFY_SANDBOX_FCG = "/v1/r/%s/mobile_get_image";
	public static final String AP_GETVERIFY_FCG = "/v1/r/%s/mobile_get_image";
	
	public static final String AP_GETDECKEY_DEV_FCG = "/v1/r/%s/mobile_get_key";
	public static final String AP_GETDECKEY_SANDBOX_FCG = "/v1/r/%s/mobile_get_key";
	public static final String AP_GETDECKEY_FCG = "/v1/r/%s/mobile_get_key";
	public static final String AP_GETDECKEY_CUSTOM_FCG = "/v1/%s/%s/mobile_get_key";
	
	public static final String AP_GETENCKEY_DEV_FCG = "/v1/r/%s/mobile_get_key";
	
	public static final String AP_QRCODE_DEV_FCG = "/v1/%s/%s/mobile_get_qrcode";
	public static final String AP_QRCODE_SANDBOX_FCG = "/v1/%s/%s/mobile_get_qrcode";
	public static final String AP_QRCODE_FCG = "/v1/%s/%s/mobile_get_qrcode";
	public static final String AP_QRCODE_CUSTOM_FCG = "/v1/%s/%s/mobile_get_qrcode";
	
	public static final String AP_QUERY_MP_DEV_FCG = "/v1/r/%s/mobile_mp_info";
	public static final String AP_QUERY_MP_SANDBOX_FCG = "/v1/r/%s/mobile_mp_info";
	public static final String AP_QUERY_MP_FCG = "/v1/r/%s/mobile_mp_info";
	public static final String AP_QUERY_MP_CUSTOM_FCG = "/v1/%s/%s/mobile_mp_info";
	
	public static final String AP_GOODS_INFO_DEV_FCG = "/v1/r/%s/mobile_goods_info";                   

	public static final String AP_LOGREPORT_DEV_FCG = "/v1/r/%s/log_data";
	public static final String AP_LOGREPORT_SANDBOX_FCG = "/v1/r/%s/log_data";
	/**
	 * The release log path fixes that first segment to 800 instead of r, so it still takes a
	 * single argument.
	 */
	public static final String AP_LOGREPORT_FCG = "/v1/800/%s/log_data";
	public static final String AP_LOGREPORT_CUSTOM_FCG = "/v1/%s/%s/log_data";
	
	public static final String AP_QUERY_IPLIST_DEV_FCG = "/v1/r/%s/get_ip_list";
	public static final String AP_QUERY_IPLIST_SANDBOX_FCG = "/v1/r/%s/get_ip_list";
	public static final String AP_QUERY_IPLIST_FCG = "/v1/r/%s/get_ip_list";
	public static final String AP_QUERY_IPLIST_CUSTOM_FCG = "/v1/%s/%s/get_ip_list";                     
	
	public static final String AP_GOODSORDER_DEV_FCG = "/v1/r/%s/buy_goods_sdk";
	public static final String AP_GOODSORDER_SANDBOX_FCG = "/v1/r/%s/buy_goods_sdk";
	public static final String AP_GOODSORDER_CUSTOM_FCG = "/v1/%s/%s/buy_goods_sdk";    
	
	public static final String AP_GOODSTOKEN_DEV_FCG = "/v1/r/%s/activity_proc";
	public static final String AP_GOODSTOKEN_SANDBOX_FCG = "/v1/r/%s/activity_proc";
	public static final String AP_GOODSTOKEN_FCG = "/v1/r/%s/activity_proc";                    
	public static final String AP_GOODSTOKEN_CUSTOM_FCG = "/v1/%s/%s/activity_proc";   
}
