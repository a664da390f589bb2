package com.tencent.pay.tv.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * A form POST over https; a host the certificate does not name must be in APIPList, and the
 * certificate must then name a billing API host.
 */
public abstract class APHttpsReqPost extends APBaseHttpReq {

	public APHttpsReqPost() {
		scheme = "https://";
	}

	@Override
	protected HttpURLConnection openConnection(URL url) throws IOException {
		HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
		conn.setHostnameVerifier(new IpListHostnameVerifier());
		return conn;
	}
}
