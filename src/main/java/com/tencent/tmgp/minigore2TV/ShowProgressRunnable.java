/*
 * Runnable whose run shows the static LoginActivity.mypDialog, which must already exist from
 * LoginActivity.onCreate.
 */
package com.tencent.tmgp.minigore2TV;

class ShowProgressRunnable implements java.lang.Runnable
{
	final UpdateVersionRunnable update;

	ShowProgressRunnable(UpdateVersionRunnable updateVersionRunnable)
	{
		update = updateVersionRunnable;
	}

	public void run()
	{
		LoginActivity.mypDialog.show();
	}
}
