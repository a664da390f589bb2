/*
 * Runs the app update. updateVersion shows a non-cancellable prompt on the UI thread, and its OK
 * button calls download. download hands the APK to the system DownloadManager and registers
 * receivers for download completion and notification clicks. It then posts to the main looper,
 * first the progress dialog and then a thread that polls the download's progress by its id. The
 * activity passed in must be a LoginActivity, or the cast throws ClassCastException.
 */
package com.tencent.tmgp.minigore2TV;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;

public class UpdateService {

	// tells the player of the new version; its OK downloads the APK at pkgUrl, with the progress
	// in progressDialog, and opens the installer once the download completes
	public static void updateVersion(final Activity activity, final String pkgUrl, final String tag,
			final ProgressDialog progressDialog) {
		final LoginActivity loginActivity = (LoginActivity) activity;
		AlertDialog dialog = new AlertDialog.Builder(activity).create();
		dialog.setTitle("版本更新");
		dialog.setMessage("发现新版本，请更新");
		// The prompt can't be dismissed with Back, so the player's only way out is OK and the
		// download.
		dialog.setCancelable(false);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				download(loginActivity, pkgUrl, tag, progressDialog);
			}
		});
		// runOnUiThread runs at once when already on the UI thread, and otherwise queues the work,
		// so this can be called from any thread.
		activity.runOnUiThread(new ShowDialogRunnable(loginActivity, dialog));
	}

	private static void download(LoginActivity activity, String pkgUrl, String tag, ProgressDialog progressDialog) {
		UpdateVersionRunnable owner = new UpdateVersionRunnable(activity, pkgUrl);
		// Named after the URL's last path segment in the app's external downloads directory; for
		// example ".../game-2.apk" is stored as game-2.apk.
		File apkFile = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
				Uri.parse(pkgUrl).getLastPathSegment());
		// Removes a copy left by an earlier download; the result is ignored, so a missing file is
		// fine.
		apkFile.delete();
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(pkgUrl));
		request.setDestinationUri(Uri.fromFile(apkFile));
		request.setMimeType("application/vnd.android.package-archive");
		final DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		// The download id returned here is the one the progress poller queries.
		final long id = manager.enqueue(request);
		Log.e(tag, "download " + id + ": " + pkgUrl + " -> " + apkFile);

		// Both receivers are registered on the activity and both get apkFile, so they act on the
		// same file the request writes.
		activity.registerReceiver(new DownloadCompleteReceiver(owner, apkFile),
				new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		activity.registerReceiver(new ApkInstallReceiver(activity, apkFile),
				new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));

		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// A maximum of 100 makes the dialog's progress a percentage.
		progressDialog.setMax(100);
		progressDialog.setTitle("版本更新");
		progressDialog.setMessage("正在下载新版本");
		progressDialog.setCancelable(false);
		Handler handler = new Handler(activity.getMainLooper());
		// Both runnables go to the main looper in order, so the progress dialog is set up before
		// the polling thread starts.
		handler.post(new ShowProgressRunnable(owner));
		handler.post(new Runnable() {
			public void run() {
				// Polling runs on its own thread so the main thread isn't blocked while the
				// download runs.
				new Thread(new PollProgressRunnable(owner, id, manager)).start();
			}
		});
	}
}
