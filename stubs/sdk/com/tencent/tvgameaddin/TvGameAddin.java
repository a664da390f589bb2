// Stand-in for the TV hall's game add-in (hall mode): keeps what the game sets (control view,
// game mode, stick listener) and records the calls; deliverJmotion is where a phone's stick
// event enters it, handed to the game's DealJmotionEvent listener.
package com.tencent.tvgameaddin;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;

import standin.SdkCalls;

public class TvGameAddin {
	public interface DealJmotionEvent {
		void dealJmotionEvent(String x, String y, String key);
	}

	private static final TvGameAddin instance = new TvGameAddin();
	private DealJmotionEvent jmotion;
	private View controlView;
	private int gameMode;

	public static TvGameAddin getInstance() {
		return instance;
	}

	public void setTestEnv(boolean test) {
		SdkCalls.record("TvGameAddin.setTestEnv(" + test + ")");
	}

	public void initialize(View view, String features) {
		controlView = view;
		SdkCalls.record("TvGameAddin.initialize(" + features + ")");
	}

	public void setControlView(View view) {
		controlView = view;
		SdkCalls.record("TvGameAddin.setControlView()");
	}

	public View getControlView() {
		return controlView;
	}

	public void deliverIntent(Intent intent) {
		SdkCalls.record("TvGameAddin.deliverIntent(" + intent.getExtras() + ")");
	}

	public void setDealJmotionEvent(DealJmotionEvent listener) {
		jmotion = listener;
		SdkCalls.record("TvGameAddin.setDealJmotionEvent()");
	}

	// a phone's stick event: handed to the game's listener; false when none is set
	public boolean deliverJmotion(String x, String y, String key) {
		if (jmotion == null) {
			return false;
		}
		jmotion.dealJmotionEvent(x, y, key);
		return true;
	}

	public void setGameMode(int mode) {
		gameMode = mode;
		SdkCalls.record("TvGameAddin.setGameMode(" + mode + ")");
	}

	public int getGameMode() {
		return gameMode;
	}

	// the logged-in player's pf for this game ("" before a login)
	public String getPfValue(Context context, String gameId) {
		LoginRet ret = new LoginRet();
		WGPlatform.WGGetLoginRecord(ret);
		return ret.flag == 0 ? ret.pf + "-" + gameId : "";
	}
}
