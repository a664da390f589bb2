package cn.elreza.gamepad.filter;

import android.view.InputEvent;
import android.view.KeyEvent;

/**
 * 双击过滤: drops a key event that repeats the previous one (same action and key code, not an
 * auto-repeat) within DOUBLE_KEY_MILLIS, as pads seen on two device nodes send it.
 */
public class DoubleKeyInputFilter implements IKeyEventFilter {

	private static final long DOUBLE_KEY_MILLIS = 50;

	private int lastAction = -1;
	private int lastKeyCode = -1;
	private long lastEventTime;

	@Override
	public InputEvent filter(InputEvent event) {
		if (!(event instanceof KeyEvent)) {
			return event;
		}
		KeyEvent key = (KeyEvent) event;
		boolean twice = key.getRepeatCount() == 0 && key.getAction() == lastAction && key.getKeyCode() == lastKeyCode
				&& Math.abs(key.getEventTime() - lastEventTime) < DOUBLE_KEY_MILLIS;
		lastAction = key.getAction();
		lastKeyCode = key.getKeyCode();
		lastEventTime = key.getEventTime();
		return twice ? null : event;
	}
}
