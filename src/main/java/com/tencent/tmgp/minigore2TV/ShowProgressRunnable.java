package com.tencent.tmgp.minigore2TV;

class ShowProgressRunnable implements java.lang.Runnable
{
	final UpdateVersionRunnable outer;

	ShowProgressRunnable(UpdateVersionRunnable updateVersionRunnable)
	{
		outer = updateVersionRunnable;
	}

	public void run()
	{
		LoginActivity.mypDialog.show();
	}
}
