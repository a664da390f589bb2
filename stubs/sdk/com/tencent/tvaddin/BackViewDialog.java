// Stand-in for the TV add-in's exit dialog (standalone mode): OK finishes the activity, Cancel closes it.
package com.tencent.tvaddin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import standin.SdkCalls;

public class BackViewDialog {
	private static final BackViewDialog instance = new BackViewDialog();

	public static BackViewDialog getInstance() {
		return instance;
	}

	public void show(final Activity activity) {
		SdkCalls.record("BackViewDialog.show()");
		new AlertDialog.Builder(activity)
				.setTitle("退出")
				.setMessage("确定退出游戏吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
