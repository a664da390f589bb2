package cn.elreza.gamepad.filter;

import android.view.InputEvent;
import android.view.KeyEvent;

/**
 * 系统模式拦截 Start 键: the pad's Start key is consumed (null); null stays null.
 */
public class StartKeyFilter implements IKeyEventFilter {

	@Override
	public InputEvent filter(InputEvent event) {
		if (event instanceof KeyEvent && ((KeyEvent) event).getKeyCode() == KeyEvent.KEYCODE_BUTTON_START) {
			return null;
		}
		return event;
	}
}
