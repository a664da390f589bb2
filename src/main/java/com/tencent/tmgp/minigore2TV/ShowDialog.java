package com.tencent.tmgp.minigore2TV;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.tencent.tvaddin.BackViewDialog;

// The game's dialogs, shown by xtSystem on the game's request
public class ShowDialog {
	private static String TAG = "ShowDialog";

	// the exit dialog, as the login screen's Back shows it in each mode
	public void showDialog(final Activity activity) {
		if (Const.isAlone) {
			BackViewDialog.getInstance().show(activity);
			return;
		}
		AlertDialog exitDialog = new AlertDialog.Builder(activity).create();
		exitDialog.setTitle("退出游戏");
		exitDialog.setMessage("确定要退出吗");
		exitDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		exitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
		exitDialog.show();
	}

	// the exchange code: kept in Const.Cdkey and handed to the game; an empty field is refused
	public void showInputDialog(final Activity activity, String type, final Const.ICallback callback) {
		Log.e(TAG, "showInputDialog " + type);
		final EditText input = new EditText(activity);
		input.setHint("请输入兑换码");
		AlertDialog ad = new AlertDialog.Builder(activity).create();
		ad.setTitle("兑换码");
		ad.setView(input);
		ad.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String code = input.getText().toString().trim();
				if (code.isEmpty()) {
					Toast.makeText(activity, "兑换码不能为空！", Toast.LENGTH_SHORT).show();
					return;
				}
				Const.Cdkey = code;
				callback.ExchangeComparison(code);
			}
		});
		ad.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
		ad.show();
	}

	// a message for the level the player has reached
	public void showMessageDialog(Activity activity, int level) {
		AlertDialog ad = new AlertDialog.Builder(activity).create();
		ad.setTitle("提示");
		ad.setMessage("恭喜您通过第" + level + "关！");
		ad.setButton(DialogInterface.BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener) null);
		ad.show();
	}
}
