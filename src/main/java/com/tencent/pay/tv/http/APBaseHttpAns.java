package com.tencent.pay.tv.http;

import android.app.Activity;
import android.os.Handler;

import com.tencent.pay.tv.APAndroidPay;
import com.tencent.pay.tv.common.tool.APLog;
import com.tencent.pay.tv.network.modle.APGetKeyReq;
import com.tencent.pay.tv.tool.APAppDataInterface;
import com.tencent.pay.tv.ui.common.APUICommonMethod;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * The answer to one request: the server's JSON ({"ret":0,"msg":...,...}) parsed on the worker
 * thread, then onFinish (ret 0), onError (any other ret or a failed request) or onStop for the
 * observer on the handler's thread. An answer saying the key is missing or old fetches a new
 * key and sends the request once more.
 */
public class APBaseHttpAns implements IAPHttpAns {

	public static final int RET_KEY_ERROR = 1094;
	public static final int ERROR_FORMAT = -2;

	private Handler handler;
	IAPHttpAnsObserver observer;
	private HashMap preRequests;
	private String httpReqKey;
	APBaseHttpReq httpClient;
	protected int resultCode = -1;
	protected String resultMsg = "";
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();

	public APBaseHttpAns(Handler handler, IAPHttpAnsObserver observer, HashMap preRequests, String httpReqKey) {
		this.handler = handler;
		this.observer = observer;
		this.preRequests = preRequests;
		this.httpReqKey = httpReqKey;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	/** Reads the fields of a ret 0 answer. */
	protected void onReceive(JSONObject json) throws JSONException {
	}

	public void onStart(APBaseHttpReq req) {
		httpClient = req;
		synchronized (received) {
			received.reset();
		}
		preRequests.put(httpReqKey, req);
	}

	public void onReceive(byte[] data, int len, long total, APBaseHttpReq req) {
		synchronized (received) {
			received.write(data, 0, len);
		}
	}

	public void onFinish(APBaseHttpReq req) {
		preRequests.remove(httpReqKey, req);
		try {
			String body;
			synchronized (received) {
				body = received.toString("UTF-8");
			}
			JSONObject json = new JSONObject(body);
			resultCode = json.getInt("ret");
			resultMsg = json.optString("msg");
			if (resultCode == 0) {
				onReceive(json);
				send(APHttpHandle.MSG_FINISH);
			} else if (resultCode == RET_KEY_ERROR) {
				handler.post(new Runnable() {
					public void run() {
						renewKey();
					}
				});
			} else {
				send(APHttpHandle.MSG_ERROR);
			}
		} catch (Exception e) {
			resultCode = ERROR_FORMAT;
			resultMsg = e.toString();
			send(APHttpHandle.MSG_ERROR);
		}
	}

	public void onError(APBaseHttpReq req, int code, String msg) {
		APLog.w("APBaseHttpAns", httpReqKey + " error " + code + ": " + msg);
		preRequests.remove(httpReqKey, req);
		resultCode = code;
		resultMsg = msg;
		send(APHttpHandle.MSG_ERROR);
	}

	public void onStop(APBaseHttpReq req) {
		send(APHttpHandle.MSG_STOP);
	}

	private void send(int what) {
		handler.sendMessage(handler.obtainMessage(what, this));
	}

	/** A request already sent once more only renews the key and then fails, so a refusing server ends the loop. */
	private void renewKey() {
		APLog.i("APBaseHttpAns", httpReqKey + ": key refused, getting a new one");
		Activity activity = APAndroidPay.singleton().fromActivity == null ? null
				: APAndroidPay.singleton().fromActivity.get();
		if (activity != null && !activity.isFinishing()) {
			APUICommonMethod.showWaitDialog(activity, "请稍候...");
		}
		int action = APAppDataInterface.singleton().getCryptoKey().equals("") ? APGetKeyReq.ACTION_NEW
				: APGetKeyReq.ACTION_RENEW;
		APNetworkManager.getInstance().getKey(APGetKeyReq.TYPE_CRYPTO, action,
				new WaitDialogObserver(this, httpClient.againCount > 0));
	}

	/** WaitDialogObserver's way back once the new key is in. */
	static void onKeyRenewed(APBaseHttpAns answer, APBaseHttpAns keyAns, boolean finishFlag) {
		APUICommonMethod.dismissWaitDialog();
		APLog.i("APBaseHttpAns", answer.httpReqKey + ": new key " + keyAns.getResultCode());
		if (finishFlag) {
			answer.send(APHttpHandle.MSG_ERROR);
		} else {
			answer.handler.post(new RequestAgainRunnable(answer));
		}
	}
}
