package com.tencent.pay.tv.tool;

/** What the game sets up once: its offer id and the billing environment; and the crypto key the server hands out. */
public class APAppDataInterface {

	private static APAppDataInterface instance = null;

	private String offerid = "";
	private final String customCgi = "";
	private String cryptoKey = "";
	private String cryptKeyTime = "";
	/** "dev", "sandbox", "release" or "custom" (see APBaseHttpReq) */
	private String env = "release";
	private final String xgMid = "";

	public static APAppDataInterface singleton() {
		if (instance == null) {
			instance = new APAppDataInterface();
		}
		return instance;
	}

	public String getOfferid() {
		return offerid;
	}

	public void setOfferid(String offerid) {
		this.offerid = offerid;
	}

	public String getCustomCgi() {
		return customCgi;
	}

	public String getCryptoKey() {
		return cryptoKey;
	}

	public void setCryptoKey(String cryptoKey) {
		this.cryptoKey = cryptoKey;
	}

	public String getCryptKeyTime() {
		return cryptKeyTime;
	}

	public void setCryptKeyTime(String cryptKeyTime) {
		this.cryptKeyTime = cryptKeyTime;
	}

	public String getEnv() {
		return env;
	}

	public void setEnv(String env) {
		this.env = env;
	}

	public String getXGMid() {
		return xgMid;
	}
}
