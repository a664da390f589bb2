/*
 * Runnable that starts an update by handing the static LoginActivity.activity, the package URL,
 * the log tag and the shared progress dialog to UpdateService.updateVersion, then logs.
 */
package com.tencent.tmgp.minigore2TV;

import android.util.Log;

class UpdateVersionRunnable implements java.lang.Runnable
{
	// activity that requested the update
	final LoginActivity activity;
	final String pkgurl;

	UpdateVersionRunnable(LoginActivity loginActivity, String url)
	{
		activity = loginActivity;
		pkgurl = url;
	}

	public void run()
	{
		UpdateService.updateVersion(LoginActivity.activity, pkgurl, LoginActivity.TAG, LoginActivity.mypDialog);
		Log.e(LoginActivity.TAG, "Update");
	}
}
