package com.tencent.tmgp.minigore2TV;

import android.app.AlertDialog;

class ShowDialogRunnable implements java.lang.Runnable
{
	final LoginActivity outer;
	final AlertDialog dialog;

	ShowDialogRunnable(LoginActivity loginActivity, AlertDialog alertDialog)
	{
		outer = loginActivity;
		dialog = alertDialog;
	}

	public void run()
	{
		dialog.show();
	}
}
