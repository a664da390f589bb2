/*
 * On any broadcast, opens the held APK file with an ACTION_VIEW intent typed as a package archive,
 * started from the activity of the held UpdateVersionRunnable, then dismisses the shared
 * LoginActivity.mypDialog.
 */
package com.tencent.tmgp.minigore2TV;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

class DownloadCompleteReceiver extends BroadcastReceiver
{
	final UpdateVersionRunnable update;
	final File file;

	DownloadCompleteReceiver(UpdateVersionRunnable updateVersionRunnable, File apkFile)
	{
		update = updateVersionRunnable;
		file = apkFile;
	}

	public void onReceive(Context context, Intent intent)
	{
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		update.activity.startActivity(installIntent);
		LoginActivity.mypDialog.dismiss();
	}
}
