package cn.elreza.gamepad;

import android.view.KeyEvent;
import android.view.MotionEvent;

import cn.elreza.gamepad.bean.Player;

/**
 * 玩家事件监听: players entering and leaving, and their key and motion events.
 */
public interface OnPlayerListener {

	boolean onPlayerMotionEvent(Player player, MotionEvent motionEvent);

	boolean onPlayerKeyEvent(Player player, KeyEvent keyEvent);

	void OnPlayerExit(Player player);

	void OnPlayerEnter(Player player);
}
