package com.tencent.pay.tv.http;

import android.text.TextUtils;

import com.tencent.pay.tv.common.tool.APLog;
import com.tencent.pay.tv.data.userInfo.APUserInfo;
import com.tencent.pay.tv.tool.APAppDataInterface;
import com.tencent.pay.tv.tool.APCommMethod;
import com.tencent.pay.tv.tool.APDataInterface;
import com.tencent.pay.tv.tool.APToolAES;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * One request to the billing server: the path for each environment (setUrl), the form parameters
 * (constructParam), and a POST on a worker thread whose outcome goes to the IAPHttpAns.
 */
public abstract class APBaseHttpReq implements Runnable {

	public static final int ERROR_NETWORK = -1;

	public static class HttpParam {
		public HashMap<String, String> reqParam = new HashMap<String, String>();
	}

	public HttpParam httpParam = new HttpParam();
	protected String scheme = "http://";
	/** custom, dev, sandbox and release paths */
	private String[] urls;
	private IAPHttpAns httpAns;
	private volatile HttpURLConnection connection;
	private boolean stopped = false;
	/** how many times requestAgain sent this request once more */
	int againCount = 0;

	public void setHttpAns(IAPHttpAns httpAns) {
		this.httpAns = httpAns;
	}

	protected void setUrl(String customUrl, String devUrl, String sandboxUrl, String releaseUrl) {
		urls = new String[] { customUrl, devUrl, sandboxUrl, releaseUrl };
	}

	/** setUrl from APUrlConf's paths: the custom one takes the custom cgi and the offer id, the others the offer id. */
	protected void setOfferUrl(String customFcg, String devFcg, String sandboxFcg, String releaseFcg) {
		String offerId = APAppDataInterface.singleton().getOfferid();
		setUrl(String.format(customFcg, APAppDataInterface.singleton().getCustomCgi(), offerId),
				String.format(devFcg, offerId), String.format(sandboxFcg, offerId),
				String.format(releaseFcg, offerId));
	}

	/** The billing host of env; APUrlConf names one per environment. */
	protected String getHost(String env) {
		if (env.equals("dev")) {
			return APUrlConf.UNIPAY_DEV_DOMAIN;
		} else if (env.equals("sandbox")) {
			return APUrlConf.UNIPAY_SANDBOX_DOMAIN;
		} else if (env.equals("custom")) {
			return APUrlConf.UNIPAY_CUSTOM_DOMAIN;
		}
		return APUrlConf.UNIPAY_RELEASE_DOMAIN;
	}

	private String getUrl() {
		String env = APAppDataInterface.singleton().getEnv();
		int index = env.equals("custom") ? 0 : env.equals("dev") ? 1 : env.equals("sandbox") ? 2 : 3;
		return urls == null ? "" : scheme + getHost(env) + urls[index];
	}

	public abstract void constructParam();

	/**
	 * Puts the common fields and encrypt_msg, the given parameters encrypted with the server's
	 * key, into reqParam; false, with nothing put, while there is no key.
	 */
	protected boolean putEncryptParam(HashMap<String, String> param) {
		APUserInfo user = APDataInterface.singleton().getUserInfo();
		param.put("openid", user.openId);
		param.put("openkey", user.openKey);
		param.put("session_id", user.sessionId);
		param.put("session_type", user.sessionType);
		String reqParam = APCommMethod.MaptoString(param);
		String encodeKey = APAppDataInterface.singleton().getCryptoKey();
		if (encodeKey.equals("")) {
			APLog.w("APBaseHttpReq", "EncodeKey is null");
			return false;
		}
		httpParam.reqParam.put("openid", user.openId);
		httpParam.reqParam.put("pf", user.pf);
		httpParam.reqParam.put("pfkey", user.pfKey);
		httpParam.reqParam.put("encrypt_msg", APToolAES.doEncode(reqParam, encodeKey));
		httpParam.reqParam.put("msg_len", Integer.toString(reqParam.length()));
		httpParam.reqParam.put("key_time", APAppDataInterface.singleton().getCryptKeyTime());
		httpParam.reqParam.put("format", "json");
		httpParam.reqParam.put("sdkversion", APCommMethod.getVersion());
		return true;
	}

	/** Sends the request on a worker thread; with no URL set nothing is sent. */
	public void startRequest() {
		String url = getUrl();
		if (TextUtils.isEmpty(url)) {
			APLog.w("APBaseHttpReq", getClass().getSimpleName() + " has no url, not sent");
			return;
		}
		synchronized (this) {
			stopped = false;
		}
		httpAns.onStart(this);
		constructParam();
		new Thread(this, "APHttp " + url).start();
	}

	public void requestAgain() {
		againCount++;
		startRequest();
	}

	/** Ends the request; its answer hears onStop. */
	public void stopRequest() {
		synchronized (this) {
			stopped = true;
		}
		closeHttpURLConnection();
		httpAns.onStop(this);
	}

	public void closeHttpURLConnection() {
		HttpURLConnection conn = connection;
		connection = null;
		if (conn != null) {
			conn.disconnect();
		}
	}

	protected HttpURLConnection openConnection(URL url) throws IOException {
		return (HttpURLConnection) url.openConnection();
	}

	public void run() {
		try {
			byte[] body = APCommMethod.MaptoString(httpParam.reqParam).getBytes("UTF-8");
			HttpURLConnection conn = openConnection(new URL(getUrl()));
			connection = conn;
			synchronized (this) {
				if (stopped) {
					return;
				}
			}
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				deliverError(code, "http status " + code);
				return;
			}
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[4096];
			long total = 0;
			int n;
			while ((n = in.read(buf)) > 0) {
				total += n;
				httpAns.onReceive(buf, n, total, this);
			}
			in.close();
			synchronized (this) {
				if (!stopped) {
					httpAns.onFinish(this);
				}
			}
		} catch (IOException e) {
			deliverError(ERROR_NETWORK, e.toString());
		} finally {
			closeHttpURLConnection();
		}
	}

	private synchronized void deliverError(int code, String msg) {
		if (!stopped) {
			httpAns.onError(this, code, msg);
		}
	}
}
