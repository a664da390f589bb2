/*
 * Encrypts a string for the server. Any failure, such as a key whose UTF-8 length isn't a valid
 * AES key size, is logged and yields "" instead of an exception.
 */
package com.tencent.pay.tv.tool;

import com.tencent.pay.tv.common.tool.APLog;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES-128/ECB/PKCS5 with the server's 16-character key; the cipher text goes out as upper-case hex. */
public class APToolAES {

	public static String doEncode(String src, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
			byte[] out = cipher.doFinal(src.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : out) {
				// Each byte becomes two hex digits; a 5-byte input pads to one 16-byte block and
				// so gives 32 characters.
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			APLog.w("APToolAES", "doEncode error: " + e);
			return "";
		}
	}
}
