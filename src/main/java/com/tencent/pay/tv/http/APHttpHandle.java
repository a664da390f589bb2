/*
 * Each message it handles carries an APBaseHttpAns as obj, as APBaseHttpAns.send builds it, and
 * what selects which observer call to make.
 */
package com.tencent.pay.tv.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Hands each answer's outcome to its observer on the main thread. */
public class APHttpHandle extends Handler {

	static final int MSG_FINISH = 1;
	static final int MSG_ERROR = 2;
	static final int MSG_STOP = 3;

	private static APHttpHandle instance = null;

	/**
	 * Binding to the main looper runs every observer callback on the UI thread, not the request's
	 * worker thread.
	 */
	private APHttpHandle() {
		super(Looper.getMainLooper());
	}

	public static APHttpHandle getIntanceHandel() {
		if (instance == null) {
			instance = new APHttpHandle();
		}
		return instance;
	}

	@Override
	public void handleMessage(Message msg) {
		APBaseHttpAns ans = (APBaseHttpAns) msg.obj;
		// An answer with no observer is dropped without any callback.
		if (ans.observer == null) {
			return;
		}
		// Any what other than the three codes is ignored.
		switch (msg.what) {
		case MSG_FINISH:
			ans.observer.onFinish(ans);
			break;
		case MSG_ERROR:
			ans.observer.onError(ans);
			break;
		case MSG_STOP:
			ans.observer.onStop(ans);
			break;
		}
	}
}
