/*
 * Static UI state for the pay screens: a stack of live activities, which APActivity pushes in
 * onCreate and removes in onDestroy, and a single shared wait dialog. Both live in static fields
 * for the whole process.
 */
package com.tencent.pay.tv.ui.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

public class APUICommonMethod {

	private static final ArrayList<Activity> activityStack = new ArrayList<Activity>();
	private static ProgressDialog waitDialog = null;

	static void pushActivity(Activity activity) {
		activityStack.add(activity);
	}

	static void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** Finishes the pay screen on top of the stack. */
	public static void popActivity() {
		if (!activityStack.isEmpty()) {
			// The activity leaves the stack before finish(), so its later onDestroy removal finds
			// nothing; an empty stack makes this a no-op.
			activityStack.remove(activityStack.size() - 1).finish();
		}
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showWaitDialog(Activity activity, String msg) {
		// Keeps at most one wait dialog: showing a new one dismisses the previous one first.
		dismissWaitDialog();
		waitDialog = ProgressDialog.show(activity, "", msg, true, false);
	}

	public static void dismissWaitDialog() {
		if (waitDialog != null) {
			waitDialog.dismiss();
			waitDialog = null;
		}
	}
}
