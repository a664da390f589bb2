// Stand-in for the TV add-in (standalone mode): its update check answers from JVM properties
// tvaddin.update.version and tvaddin.update.url; with none set it answers the installed version
// (no update).
package com.tencent.tvaddin;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.tencent.msdk.api.StandInAccount;

import standin.SdkCalls;

public class TvAddin {
	public interface UpdateCallback {
		void onUpdateResult(int result, String resultStr, String curVersion, String miniVersion,
				String curDesc, String minDesc, String pkgUrl);
	}

	private static final TvAddin instance = new TvAddin();

	public static TvAddin getInstance() {
		return instance;
	}

	public void setTestEnv(boolean test) {
		SdkCalls.record("TvAddin.setTestEnv(" + test + ")");
	}

	public void initialize(Activity activity, String features) {
		SdkCalls.record("TvAddin.initialize(" + features + ")");
	}

	public void requestUpdate(Activity activity, int gameId, final UpdateCallback callback) {
		SdkCalls.record("TvAddin.requestUpdate(" + gameId + ")");
		String installed;
		try {
			installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		final String version = System.getProperty("tvaddin.update.version", installed);
		final String url = System.getProperty("tvaddin.update.url", "");
		final boolean newer = !version.equals(installed);
		StandInAccount.post(new Runnable() {
			public void run() {
				callback.onUpdateResult(0, newer ? "update" : "no update", version, version, "", "", url);
			}
		});
	}
}
