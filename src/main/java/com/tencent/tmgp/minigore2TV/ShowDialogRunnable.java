/*
 * Runnable whose run shows the held AlertDialog, so the dialog can be posted to a Handler and
 * displayed later.
 */
package com.tencent.tmgp.minigore2TV;

import android.app.AlertDialog;

class ShowDialogRunnable implements java.lang.Runnable
{
	final LoginActivity activity;
	final AlertDialog dialog;

	ShowDialogRunnable(LoginActivity loginActivity, AlertDialog alertDialog)
	{
		activity = loginActivity;
		dialog = alertDialog;
	}

	public void run()
	{
		dialog.show();
	}
}
