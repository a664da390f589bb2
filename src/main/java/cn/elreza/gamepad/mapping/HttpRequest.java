package cn.elreza.gamepad.mapping;

import android.text.TextUtils;

import cn.elreza.gamepad.bean.MappingBean;
import cn.elreza.gamepad.utils.FileUtils;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Requests to the maker's API, each on a thread of its own; the callback runs on that thread.
 */
public class HttpRequest {

	private static final String URL_FETCH_MAPPING = "http://api.gamepad.example/tv/mapping_get.fcg";
	private static final String URL_UPLOAD_MAPPING = "http://api.gamepad.example/tv/mapping_upload.fcg";

	private static final int TIMEOUT_MILLIS = 5000;

	public interface HttpCallback {
		void onSuccess(String data);

		void onFail(String error);
	}

	/**
	 * GET url when params is empty, else POST params (a form body) to it. The body of a 200
	 * answer goes to onSuccess, anything else to onFail.
	 */
	public static void request(final HttpCallback callback, final String url, final String params) {
		new Thread("gamepad-http") {
			@Override
			public void run() {
				String result;
				try {
					result = send(url, params);
				} catch (IOException e) {
					callback.onFail(String.valueOf(e));
					return;
				}
				callback.onSuccess(result);
			}
		}.start();
	}

	private static String send(String url, String params) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			if (!TextUtils.isEmpty(params)) {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(params.getBytes("UTF-8"));
				out.close();
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
			}
			InputStream in = connection.getInputStream();
			try {
				return FileUtils.readString(in);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	/** Sends a mapping (as JSON) to be kept under its descriptor. */
	public static void uploadMapping(MappingBean map, HttpCallback callback) throws IOException {
		request(callback, URL_UPLOAD_MAPPING, "data=" + URLEncoder.encode(new Gson().toJson(map), "UTF-8"));
	}

	/** Asks for a pad's mapping; the answer is URL-encoded SignUtil text, empty when there is none. */
	public static void fetchMapping(String descriptor, String name, String clientInfo, HttpCallback callback) {
		try {
			request(callback, URL_FETCH_MAPPING + "?descriptor=" + URLEncoder.encode(descriptor, "UTF-8")
					+ "&name=" + URLEncoder.encode(String.valueOf(name), "UTF-8")
					+ "&client=" + URLEncoder.encode(clientInfo, "UTF-8"), "");
		} catch (IOException e) {
			callback.onFail(String.valueOf(e));
		}
	}
}
