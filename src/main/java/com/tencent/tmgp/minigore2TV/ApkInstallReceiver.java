/*
 * On any broadcast, opens the held APK file with an ACTION_VIEW intent typed as a package archive,
 * started from the held LoginActivity, then dismisses the shared progress dialog; the intent's
 * action is not checked.
 */
package com.tencent.tmgp.minigore2TV;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

class ApkInstallReceiver extends BroadcastReceiver
{
	final LoginActivity activity;
	final File file;

	ApkInstallReceiver(LoginActivity loginActivity, File apkFile)
	{
		activity = loginActivity;
		file = apkFile;
	}

	public void onReceive(Context context, Intent intent)
	{
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		activity.startActivity(installIntent);
		LoginActivity.mypDialog.dismiss();
	}
}
