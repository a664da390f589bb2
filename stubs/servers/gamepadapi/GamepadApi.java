/*
 * Stand-in for the gamepad maker's API (api.gamepad.example, reached through loopback.LoopbackHttp):
 * keeps uploaded key mappings per descriptor and serves them back encrypted as SignUtil.decrypt
 * reads them, and serves the supported-pads list signed as SignUtil.verify checks. Runs and tests
 * add the pads it lists; the sign key can be changed to give a wrongly signed list.
 */
package gamepadapi;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import loopback.LoopbackHttp;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class GamepadApi {
	public static final String HOST = "api.gamepad.example";
	/** The maker's shared key (the placeholder the SDK's SignUtil holds). */
	public static final String KEY = "GAMEPAD_KEY_PLACEHOLDER";

	/** descriptor -> the uploaded mapping's JSON */
	public static final Map<String, String> MAPPINGS = new ConcurrentHashMap<>();
	/** the supported pads: {name, image path} */
	public static final List<String[]> PADS = new ArrayList<>();
	public static volatile String signKey = KEY;

	private GamepadApi() {
	}

	public static void start() throws IOException {
		LoopbackHttp.route(HOST, GamepadApi::handle);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.equals("/tv/mapping_upload.fcg")) {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				String json = LoopbackHttp.params(body).get("data");
				JsonObject bean = JsonParser.parseString(json).getAsJsonObject();
				MAPPINGS.put(bean.get("descriptor").getAsString(), json);
				LoopbackHttp.reply(exchange, 200, "ok");
			} else if (path.equals("/tv/mapping_get.fcg")) {
				String json = MAPPINGS.get(LoopbackHttp.params(exchange.getRequestURI().getRawQuery()).get("descriptor"));
				LoopbackHttp.reply(exchange, 200, json == null ? "" : URLEncoder.encode(encrypt(json), StandardCharsets.UTF_8));
			} else if (path.equals("/tv/game_adaptercontrol.fcg")) {
				List<Map<String, String>> data = new ArrayList<>();
				synchronized (PADS) {
					for (String[] pad : PADS) {
						data.add(Map.of("name", pad[0], "imgUrl", pad[1]));
					}
				}
				String json = new Gson().toJson(Map.of("ret", 0, "data", data));
				LoopbackHttp.reply(exchange, 200, URLEncoder.encode(json + "|" + md5Hex(json + signKey), StandardCharsets.UTF_8));
			} else {
				LoopbackHttp.reply(exchange, 404, "no such API: " + path);
			}
		} catch (Exception e) {
			LoopbackHttp.reply(exchange, 500, String.valueOf(e));
		}
	}

	/** Base64 of AES/ECB/PKCS5Padding text keyed with the MD5 of KEY: what SignUtil.decrypt reads. */
	public static String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(KEY.getBytes(StandardCharsets.UTF_8)), "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	static String md5Hex(String text) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** Encrypts a mapping table (a file of JSON) the way the bundled config.dat is: args in out. */
	public static void main(String[] args) throws Exception {
		java.nio.file.Files.writeString(java.nio.file.Path.of(args[1]),
				encrypt(java.nio.file.Files.readString(java.nio.file.Path.of(args[0]))) + "\n");
	}
}
