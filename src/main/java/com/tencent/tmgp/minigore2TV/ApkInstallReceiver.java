package com.tencent.tmgp.minigore2TV;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

class ApkInstallReceiver extends BroadcastReceiver
{
	final LoginActivity outer;
	final File file;

	ApkInstallReceiver(LoginActivity loginActivity, File apkFile)
	{
		outer = loginActivity;
		file = apkFile;
	}

	public void onReceive(Context context, Intent intent)
	{
		Intent installIntent = new Intent("android.intent.action.VIEW");
		installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		outer.startActivity(installIntent);
		LoginActivity.mypDialog.dismiss();
	}
}
