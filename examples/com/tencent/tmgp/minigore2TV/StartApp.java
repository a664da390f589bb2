/*
 * Runs LoginActivity under Robolectric and prints its view tree, dialogs, toasts, started
 * activities and the session fields in Const. app.mode sets Const.isAlone before the activity is
 * built; after two seconds of splash time, update deals with an update dialog if one is showing
 * and steps a download through ShadowDownloadProvider. Then app.press either presses Back and
 * confirms the exit dialog, or clicks the qq or wx button and follows the activity started in
 * reply, handing it back through newIntent when it targets LoginActivity itself.
 */
package com.tencent.tmgp.minigore2TV;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.common.util.Report;

import downloads.ShadowDownloadProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app: LoginActivity in Robolectric with the stand-ins, printing what its screens show.
 * Settings (JVM properties, passed as -D to mvn): app.mode=hall|alone (default hall);
 * app.press=qq|wx|back (default qq); the account: signin.account, signin.nick, signin.imgUrl,
 * signin.flag; the add-in's update answer (alone): tvaddin.update.version, tvaddin.update.url.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDownloadProvider.class)
public class StartApp {
	/**
	 * Kept so a returning intent can later be delivered to the same activity through newIntent.
	 */
	private ActivityController<LoginActivity> controller;
	private LoginActivity activity;

	@Test
	public void start() throws Exception {
		// Any other value, or none, means hall mode.
		Const.isAlone = "alone".equals(System.getProperty("app.mode"));
		System.out.println("== LoginActivity, " + (Const.isAlone ? "standalone" : "hall") + " mode");
		controller = Robolectric.buildActivity(LoginActivity.class).setup();
		activity = controller.get();
		show("splash");
		// Moves the main looper's clock two seconds ahead so tasks delayed past the splash run
		// before the screen is printed again.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		show("after 2 s");
		update();

		String press = System.getProperty("app.press", "qq");
		if (press.equals("back")) {
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AlertDialog dialog = showDialog();
			System.out.println("== press OK");
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		} else {
			System.out.println("== press " + press);
			activity.findViewById(press.equals("wx") ? R.id.btn_wx : R.id.btn_qq).performClick();
			idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			// An intent back to LoginActivity carries the answer from the add-in; it is delivered
			// to the running activity, and whatever that activity starts next is reported instead.
			if (next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName())) {
				System.out.println("== the add-in comes back: " + next.getExtras());
				controller.newIntent(next);
				idle();
				idle();
				next = shadowOf(activity).getNextStartedActivity();
			}
			// The latest toast text is null when no toast has been shown, so the line is printed
			// only when one was.
			if (ShadowToast.getTextOfLatestToast() != null) {
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			System.out.println("started: " + (next == null ? "nothing" : next.getComponent().getClassName()));
			System.out.println("session: platform=" + Const.platform + " user_id=" + Const.user_id + " qq_openid="
					+ Const.qq_openid + " wechat_openid=" + Const.wechat_openid + " token=" + Const.token
					+ " payToken=" + Const.payToken + " pfKey=" + Const.pfKey + " name=" + Const.name + " imgurl="
					+ Const.imgurl);
		}
		System.out.println("finishing: " + activity.isFinishing());
		System.out.println("reports: " + Report.records);
	}

	// the update (standalone): the dialog, the download's progress, the installer
	private void update() throws Exception {
		// No showing dialog means no update was offered, for example in hall mode, and the update
		// step is skipped.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		if (ask == null || !ask.isShowing()) {
			return;
		}
		showDialog();
		System.out.println("== press OK");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only the next main-looper task runs here, not the whole queue, before the download is
		// looked up.
		shadowOf(Looper.getMainLooper()).runOneTask();
		DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor c = dm.query(new DownloadManager.Query());
		c.moveToFirst();
		long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
		System.out.println("download " + id + ": " + c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)));
		c.close();
		// Reports 25, 50 and 75 million of 100 million bytes; after each step it waits up to 200 ×
		// 10 ms for the dialog to reach bytes / 1000000, i.e. 25, 50 and 75 percent.
		for (int bytes = 25000000; bytes < 100000000; bytes += 25000000) {
			ShadowDownloadProvider.progress(activity, id, bytes, 100000000);
			idle();
			for (int i = 0; i < 200 && LoginActivity.mypDialog.getProgress() < bytes / 1000000; i++) {
				Thread.sleep(10);
			}
			System.out.println("progress dialog showing=" + LoginActivity.mypDialog.isShowing() + " at "
					+ LoginActivity.mypDialog.getProgress() + "%");
		}
		// Completing the download should start the installer, whose action, data and type are
		// printed below.
		ShadowDownloadProvider.complete(activity, id);
		idle();
		Intent install = shadowOf(activity).getNextStartedActivity();
		System.out.println("download complete; started: " + install.getAction() + " " + install.getData() + " "
				+ install.getType() + "; progress dialog showing=" + LoginActivity.mypDialog.isShowing() + " at "
				+ LoginActivity.mypDialog.getProgress() + "%");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Assumes a dialog exists; prints its title, message and positive button label and returns it
	 * so the caller can press the button.
	 */
	private AlertDialog showDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage() + " ["
				+ dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]");
		return dialog;
	}

	private void show(String when) {
		System.out.println("screen (" + when + "):");
		// Child 0 of the content frame is the root of the activity's layout.
		print(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0), "  ");
	}

	/**
	 * Prints the tree depth first, two spaces deeper per level, with the resource entry name when
	 * the view has an id, the text for TextViews, and a mark on the focused view.
	 */
	private void print(View v, String indent) {
		String id = v.getId() == View.NO_ID ? "" : " #" + activity.getResources().getResourceEntryName(v.getId());
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + id + text + (v.isFocused() ? " (focused)" : ""));
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
