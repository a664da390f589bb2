package cn.elreza.gamepad.sign;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

/**
 * 应用签名校验: the game's KO app key must be the hex MD5 of its package name followed by its
 * signing certificate. The check stays in force.
 */
public class SignUtils {

	public static void verifySign(Context context, String key) throws IllegalAccessException {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (info.signatures != null) {
				for (Signature signature : info.signatures) {
					String expected = SignUtil.hex(SignUtil.md5((context.getPackageName() + signature.toCharsString()).getBytes("UTF-8")));
					if (expected.equalsIgnoreCase(key)) {
						return;
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalAccessException("verifySign fail: " + e);
		}
		throw new IllegalAccessException("verifySign fail: the KO app key does not match the app's signature");
	}
}
