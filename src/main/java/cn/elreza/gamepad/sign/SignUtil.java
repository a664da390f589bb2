package cn.elreza.gamepad.sign;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The maker's encoding. config.dat and the mappings the server sends are Base64 of
 * AES/ECB/PKCS5Padding text, keyed with the MD5 of KEY. Signed answers are "text|sign", sign being
 * the hex MD5 of text followed by KEY.
 */
public class SignUtil {

	public static final String KEY = "GAMEPAD_KEY_PLACEHOLDER";

	public static String decrypt(String data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5(KEY.getBytes("UTF-8")), "AES"));
		return new String(cipher.doFinal(Base64.decode(data.trim(), Base64.DEFAULT)), "UTF-8");
	}

	/**
	 * @return the signed text without its sign
	 * @throws SecurityException when the sign is missing or wrong
	 */
	public static String verify(String signed) throws Exception {
		int cut = signed.lastIndexOf('|');
		if (cut < 0) {
			throw new SecurityException("no sign");
		}
		String text = signed.substring(0, cut);
		if (!hex(md5((text + KEY).getBytes("UTF-8"))).equalsIgnoreCase(signed.substring(cut + 1).trim())) {
			throw new SecurityException("bad sign");
		}
		return text;
	}

	public static byte[] md5(byte[] data) throws NoSuchAlgorithmException {
		return MessageDigest.getInstance("MD5").digest(data);
	}

	public static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
