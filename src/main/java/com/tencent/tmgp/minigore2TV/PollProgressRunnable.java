/*
 * Tracks one DownloadManager download by id, turning its byte counts into a percentage that it
 * writes to the shared LoginActivity.mypDialog. run loops until the percentage reaches 100 or the
 * download row is gone or has failed.
 */
package com.tencent.tmgp.minigore2TV;

import android.app.DownloadManager;
import android.database.Cursor;
import android.util.Log;

class PollProgressRunnable implements java.lang.Runnable
{
	final UpdateVersionRunnable update;
	final long id;
	final DownloadManager downloadManager;

	PollProgressRunnable(UpdateVersionRunnable updateVersionRunnable, long downloadId, DownloadManager manager)
	{
		update = updateVersionRunnable;
		id = downloadId;
		downloadManager = manager;
	}

	public void run()
	{
		int bytes_downloaded = 0;
		int bytes_total = 0;
		int dl_progress = 0;
		Log.e(LoginActivity.TAG, "["+dl_progress+"]");
		while (dl_progress < 100) {
			Log.e(LoginActivity.TAG, "["+dl_progress+"]");
			Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
			// A missing row (moveToFirst false, such as a removed download) or STATUS_FAILED ends
			// polling with the dialog left at its last percentage.
			if (!cursor.moveToFirst() || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
				cursor.close();
				break;
			}
			bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
			bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
			// COLUMN_TOTAL_SIZE_BYTES is -1 until the size is known, so progress keeps its last
			// value then; 100L makes the product a long, e.g. 3,000,000 of 12,000,000 bytes gives
			// 300,000,000 / 12,000,000 = 25.
			if (bytes_total > 0)
				dl_progress = (int) ((bytes_downloaded * 100L) / bytes_total);
			cursor.close();
			LoginActivity.mypDialog.setProgress(dl_progress);
		}
	}
}
