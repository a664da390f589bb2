package cn.elreza.gamepad;

/**
 * 手柄设备事件监听: a usable pad was added or removed (by device id).
 */
public interface OnGamePadListener {

	void onGamePadAdd(int deviceId);

	void onGamePadRemove(int deviceId);
}
