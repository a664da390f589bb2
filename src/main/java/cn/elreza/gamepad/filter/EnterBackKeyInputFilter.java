package cn.elreza.gamepad.filter;

import android.view.InputEvent;
import android.view.KeyEvent;

/**
 * 系统模式: the pad's A key becomes DPAD_CENTER (确认) and B becomes BACK (返回).
 */
public class EnterBackKeyInputFilter implements IKeyEventFilter {

	@Override
	public InputEvent filter(InputEvent event) {
		if (event instanceof KeyEvent) {
			KeyEvent key = (KeyEvent) event;
			if (key.getKeyCode() == KeyEvent.KEYCODE_BUTTON_A) {
				return withCode(key, KeyEvent.KEYCODE_DPAD_CENTER);
			}
			if (key.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B) {
				return withCode(key, KeyEvent.KEYCODE_BACK);
			}
		}
		return event;
	}

	public static KeyEvent withCode(KeyEvent key, int keyCode) {
		return new KeyEvent(key.getDownTime(), key.getEventTime(), key.getAction(), keyCode, key.getRepeatCount(),
				key.getMetaState(), key.getDeviceId(), key.getScanCode(), key.getFlags(), key.getSource());
	}
}
