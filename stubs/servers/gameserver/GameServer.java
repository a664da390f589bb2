/*
 * Stand-in for the game's server (not part of this project), on the loopback front for the code's
 * host names: the signed report GETs at Const.http (t=<event>|<fields>&c=MD5(t's text + key)),
 * the address page that the QR code opens on a phone (reports.example, where the phone submits
 * an address), address.php on log.tvgame.example (the player's address as JSON) and an avatar
 * image. Each checks its sign with the key placeholder the code signs with.
 */
package gameserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import loopback.LoopbackHttp;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public final class GameServer {
	public static final String AVATAR_URL = "http://log.tvgame.example/tv/TVMinigore2/avatar.png";
	private static final String REPORT_KEY = "SIGN_KEY_PLACEHOLDER";
	private static final String ADDRESS_KEY = "YOUR_SIGN_KEY";
	private static final String ADDRESS = "/tv/TVMinigore2/address.php";

	// the accepted reports: event name, then its fields
	private static final List<List<String>> REPORTS = new CopyOnWriteArrayList<>();
	// account -> {tel, addr}
	private static final Map<String, String[]> ADDRESSES = new ConcurrentHashMap<>();

	private GameServer() {
	}

	public static void start() throws IOException {
		LoopbackHttp.route("log.tvgame.example", GameServer::log);
		LoopbackHttp.route("reports.example", GameServer::page);
	}

	public static List<List<String>> reports() {
		return REPORTS;
	}

	private static void log(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = LoopbackHttp.params(ex.getRequestURI().getRawQuery());
		if (path.equals("/tv/TVMinigore2/report.php")) {
			String t = q.getOrDefault("t", "");
			if (!md5(t + REPORT_KEY).equalsIgnoreCase(q.getOrDefault("c", ""))) {
				LoopbackHttp.reply(ex, 403, "bad sign");
				return;
			}
			REPORTS.add(Arrays.asList(t.split("\\|", -1)));
			LoopbackHttp.reply(ex, 200, "ok");
		} else if (path.equals(ADDRESS)) {
			String account = q.getOrDefault("account", "");
			if (!md5("account=" + account + ADDRESS_KEY).equalsIgnoreCase(q.getOrDefault("sign", ""))) {
				LoopbackHttp.reply(ex, 403, "bad sign");
				return;
			}
			String[] a = ADDRESSES.get(account);
			JsonObject json = new JsonObject();
			json.addProperty("ret", a == null ? 1 : 0);
			if (a != null) {
				json.addProperty("tel", a[0]);
				json.addProperty("addr", a[1]);
			}
			LoopbackHttp.reply(ex, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/tv/TVMinigore2/avatar.png")) {
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			img.getGraphics().fillOval(8, 8, 48, 48);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			LoopbackHttp.reply(ex, 200, "image/png", png.toByteArray());
		} else {
			LoopbackHttp.reply(ex, 404, "not found");
		}
	}

	// the QR's page: GET shows the form, POST (tel, addr) keeps the account's address
	private static void page(HttpExchange ex) throws IOException {
		Map<String, String> q = LoopbackHttp.params(ex.getRequestURI().getRawQuery());
		String account = q.getOrDefault("account", "");
		if (!ex.getRequestURI().getPath().equals(ADDRESS)) {
			LoopbackHttp.reply(ex, 404, "not found");
		} else if (!md5(account + REPORT_KEY).equalsIgnoreCase(q.getOrDefault("sign", ""))) {
			LoopbackHttp.reply(ex, 403, "bad sign");
		} else if (ex.getRequestMethod().equals("POST")) {
			Map<String, String> form = LoopbackHttp.params(
					new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String tel = form.getOrDefault("tel", "").trim();
			if (tel.isEmpty()) {
				LoopbackHttp.reply(ex, 400, "tel missing");
				return;
			}
			ADDRESSES.put(account, new String[] {tel, form.getOrDefault("addr", "")});
			LoopbackHttp.reply(ex, 200, "text/html; charset=utf-8",
					"<html><body>提交成功</body></html>".getBytes(StandardCharsets.UTF_8));
		} else {
			LoopbackHttp.reply(ex, 200, "text/html; charset=utf-8", ("<html><body><form method=\"post\">"
					+ "<input name=\"tel\"><input name=\"addr\"><input type=\"submit\"></form></body></html>")
					.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
