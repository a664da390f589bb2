package com.tencent.tmgp.minigore2TV;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Const {
	private static String TAG = "Const";

	// standalone mode (own QR login and update check) or hall mode (TvGameAddin)
	public static boolean isAlone = false;
	public static boolean isTest = false;
	// set when the player logs out in the game (Account; deinit hands it back as minigore2_account)
	// or an update runs; stops the automatic login
	public static boolean isAccount = false;

	// app ids and keys: placeholders
	public static int tvGameId = 1000001;
	public static String qq_appid = "1000000001";
	public static String aloneAppid = "1000000002";
	public static String qq_appkey = "QQ_APPKEY_PLACEHOLDER";
	public static String wechat_appid = "WX_APPID_PLACEHOLDER";
	public static String wechat_appkey = "WX_APPKEY_PLACEHOLDER";
	public static String msdkKey = "MSDK_KEY_PLACEHOLDER";
	public static String offerId = "1000000003";
	public static int Source = 0;

	public static String GameName = "minigore2";
	public static String VersionID = "";
	public static String Maci = "";
	public static String qq_userip = "";

	// the logged-in session
	public static int platform = 0;
	public static int IDType = 0;
	public static String token = "";
	public static String pfKey = "";
	public static String payToken = "";
	public static String qq_openid = "";
	public static String wechat_openid = "";
	public static String user_id = "";
	public static String name = "";
	public static Bitmap nameBitmap = null;
	public static String imgurl = "";
	public static int control = 0;
	public static long LoginTime = 0;

	// report fields
	public static String vGameAppid = "";
	public static String vopenid = "";
	public static int iZoneAreaID = 0;
	public static int Level = 0;
	public static int PlayerFriendsNum = 0;
	public static String vRoleID = null;
	public static String vRoleName = null;
	public static String SystemHardware = null;

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return "";
	}

	// index of the last char of s (from start) that fits in width columns, a wide char taking two;
	// s.length() when the whole rest fits
	public static int getStringEndIndex(String s, int width, int start) {
		int used = 0;
		for (int i = start; i < s.length(); i++) {
			used += s.charAt(i) > 0xff ? 2 : 1;
			if (used > width) {
				return i - 1;
			}
		}
		return s.length();
	}

	public static Bitmap createBitmap(String text, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(height * 0.6f);
		canvas.drawText(text, 0, height * 0.75f, paint);
		return bitmap;
	}

	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	// the report fields joined with '|'
	public static String MosaicString(List<String> l) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < l.size(); i++) {
			if (i > 0) {
				sb.append("|");
			}
			sb.append(l.get(i));
		}
		return sb.toString();
	}

	public static String getCurrTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// GET url?param, the answer's body ("" when the request fails)
	public static String sendGet(String url, String param) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url + "?" + param).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "sendGet " + url + ": " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// Members for the game bridge (xtSystem, QrCodeActivity, ShowDialog)
	// the game server's report URL (the signed t=...&c=... GETs)
	public static String http = "http://log.tvgame.example/tv/TVMinigore2/report.php";
	// the file name after user_id of the nickname's PNG (getname) and the avatar's path (getimg)
	public static String pngName = "name.png";
	public static String img = "";
	// the exchange code last entered (ShowDialog), reported by reportTVMinigore2CDKEYAct
	public static String Cdkey = "";
	// the address the player submitted through the QR page (empty until then)
	public static String Addr = "";

	public static class AddrInfo {
		public static String tel = "";
	}

	// the game's callbacks, which ShowDialog's dialogs answer through
	public interface ICallback {
		void GMCommonCallback(String key, String value);

		void ExchangeComparison(String key);

		void BuyIapDialogCallback();

		void BuyHealthCallback();
	}

	// the game server's answer for this player's address (address.php; "" when it can't be had)
	public static String getAddr() {
		String temp = "account=" + user_id;
		return sendGet("http://log.tvgame.example/tv/TVMinigore2/address.php",
				temp + "&sign=" + MD5(temp + "YOUR_SIGN_KEY"));
	}

	// takes tel and addr out of an address.php answer; false when no address has been submitted
	public static boolean parsAddr(String response) {
		try {
			JsonObject json = JsonParser.parseString(response).getAsJsonObject();
			AddrInfo.tel = json.has("tel") ? json.get("tel").getAsString() : "";
			Addr = json.has("addr") ? json.get("addr").getAsString() : "";
			return !AddrInfo.tel.isEmpty();
		} catch (RuntimeException e) {
			Log.e(TAG, "parsAddr " + response + ": " + e);
		}
		return false;
	}

	// the tel of the address the server holds for this player ("" when none)
	public static String queryAddr(Context context) {
		parsAddr(getAddr());
		return AddrInfo.tel;
	}

	public static void saveMyBitmap(Bitmap bitmap, String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.flush();
		out.close();
	}
}
