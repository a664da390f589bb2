package cn.elreza.gamepad.mapping;

import android.os.SystemClock;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * 摇杆/方向帽转 Dpad 按键: turns stick (AXIS_X/Y) and hat (AXIS_HAT_X/Y) values into DPAD key
 * downs and ups. A direction goes down when its axis passes the threshold and up when it leaves
 * it; the hat wins over the stick on the same axis. State is kept per device.
 */
public class Joystick2DpadEvent {

	private static final float THRESHOLD = 0.5f;

	/** The scan code of the keys made here, so that they pass dispatchKeyEvent's unknown-key check. */
	private int scanCode;

	/** The source of the keys made here. */
	private int source;

	private OnDpadKeyListener mOnDpadKeyListener;

	// deviceId -> {horizontal key, vertical key} currently down (0: none)
	private SparseArray<int[]> mPressed = new SparseArray<int[]>();

	public interface OnDpadKeyListener {
		/**
		 * @param id    the id given to handleMotionEvent (the player id)
		 * @param event the DPAD key, with the device id
		 */
		void onDpadKey(int id, KeyEvent event);
	}

	public Joystick2DpadEvent() {
		this(0, InputDevice.SOURCE_DPAD);
	}

	public Joystick2DpadEvent(int scanCode, int source) {
		this.scanCode = scanCode;
		this.source = source;
	}

	public void setOnDpadKeyListener(OnDpadKeyListener listener) {
		mOnDpadKeyListener = listener;
	}

	/**
	 * @param id        the player id; it stands for the device too
	 * @param axisValues axis -> value (AXIS_X, AXIS_Y, AXIS_HAT_X, AXIS_HAT_Y)
	 */
	public void handleMotionEvent(int id, SparseArray<Float> axisValues) {
		handleMotionEvent(id, id, axisValues);
	}

	public void handleMotionEvent(int deviceId, int id, SparseArray<Float> axisValues) {
		int[] pressed = mPressed.get(deviceId);
		if (pressed == null) {
			pressed = new int[2];
			mPressed.put(deviceId, pressed);
		}
		int horizontal = direction(axisValues, MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_X,
				KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT);
		int vertical = direction(axisValues, MotionEvent.AXIS_HAT_Y, MotionEvent.AXIS_Y,
				KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN);
		update(pressed, 0, horizontal, deviceId, id);
		update(pressed, 1, vertical, deviceId, id);
	}

	private static int direction(SparseArray<Float> axisValues, int hatAxis, int stickAxis, int negative, int positive) {
		float value = axisValues.get(hatAxis, 0f);
		if (Math.abs(value) < THRESHOLD) {
			value = axisValues.get(stickAxis, 0f);
		}
		return value <= -THRESHOLD ? negative : value >= THRESHOLD ? positive : 0;
	}

	private void update(int[] pressed, int slot, int keyCode, int deviceId, int id) {
		if (pressed[slot] == keyCode) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (pressed[slot] != 0) {
			send(id, new KeyEvent(now, now, KeyEvent.ACTION_UP, pressed[slot], 0, 0, deviceId, scanCode, 0, source));
		}
		if (keyCode != 0) {
			send(id, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0, 0, deviceId, scanCode, 0, source));
		}
		pressed[slot] = keyCode;
	}

	private void send(int id, KeyEvent event) {
		if (mOnDpadKeyListener != null) {
			mOnDpadKeyListener.onDpadKey(id, event);
		}
	}
}
