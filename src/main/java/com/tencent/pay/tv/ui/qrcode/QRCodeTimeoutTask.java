/*
 * Counts the QR activity's seconds: it reposts itself every second, restarts the poll every 600
 * ticks, and closes the screen at timeoutSpan.
 */
package com.tencent.pay.tv.ui.qrcode;

import com.tencent.pay.tv.APAndroidPay;
import com.tencent.pay.tv.tool.APCommMethod;
import com.tencent.pay.tv.ui.common.APUICommonMethod;

final class QRCodeTimeoutTask implements Runnable{
	
	private APQRCodeActivity activity;
	
	QRCodeTimeoutTask(APQRCodeActivity act){
		activity = act;
	}

	public final void run() {
		activity.handler.postDelayed(activity.timeoutTask, 1000);
		activity.timeCount += 1;
		//每隔10min重新发起一次查询
		if(activity.timeCount%600 == 0){
			activity.pendingRefresh = true;
			activity.cancelPayQuery();
		}else if(activity.timeCount >= activity.timeoutSpan){
			activity.handler.removeCallbacks(activity.timeoutTask);
			activity.finish();
			APUICommonMethod.popActivity();
			if(activity.saveType == 1 && activity.orderInfo.tokenType == 1){
				APCommMethod.payErrorCallBack(4, "道具（游戏侧下单）刷新二维码重新支付");
			}else{
				APAndroidPay.singleton().getQRCodeAgain();
			}
		}
	}
}
