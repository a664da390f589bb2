package cn.elreza.gamepad.utils;

import android.util.SparseArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import cn.elreza.gamepad.GamePadManager;
import cn.elreza.gamepad.mapping.Joystick2DpadEvent;
import cn.elreza.gamepad.vo.GamePad;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * InputDevice helpers: what a device is, its descriptor, and motion turned into DPAD keys.
 */
public class InputDeviceUtils {

	private static HashMap<String, DeviceShellInfo> sDeviceShellInfos;

	// hat and stick motion -> DPAD keys, per device
	private final Joystick2DpadEvent mJoystick2DpadEvent = new Joystick2DpadEvent(GamePadManager.SCANCODE_MONTION2KEYEVENT, InputDevice.SOURCE_DPAD);
	private final ArrayList<KeyEvent> mKeyEvents = new ArrayList<KeyEvent>();

	public InputDeviceUtils() {
		mJoystick2DpadEvent.setOnDpadKeyListener(new Joystick2DpadEvent.OnDpadKeyListener() {
			@Override
			public void onDpadKey(int id, KeyEvent event) {
				mKeyEvents.add(event);
			}
		});
	}

	public static boolean isGamepad(InputDevice device) {
		int sources = device.getSources();
		return (sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
				|| (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
				|| GamePad.isRemoteCtrlAsGamePad(device.getDescriptor());
	}

	/** A real (not virtual) full keyboard. */
	public static boolean isKeyboard(InputDevice device) {
		return !device.isVirtual() && (device.getSources() & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD
				&& device.getKeyboardType() == InputDevice.KEYBOARD_TYPE_ALPHABETIC;
	}

	public static boolean isVirtual(InputDevice device) {
		return device.isVirtual();
	}

	public static String getDescriptor(InputDevice device) {
		return device == null ? null : device.getDescriptor();
	}

	/** An InputDevice for a pad that has no kernel device (a phone's virtual pad). */
	public static InputDevice createInputDevice(int id, String name, String descriptor, int sources) {
		return new InputDevice.Builder().setId(id).setName(name).setDescriptor(descriptor).setSources(sources).build();
	}

	/**
	 * The DPAD keys that a motion's hat and stick axes press or release; empty when it changes none.
	 */
	public ArrayList<KeyEvent> motionToKeyEvents(MotionEvent ev) {
		SparseArray<Float> axisValues = new SparseArray<Float>();
		for (int axis : new int[] {MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y}) {
			axisValues.put(axis, ev.getAxisValue(axis));
		}
		mKeyEvents.clear();
		mJoystick2DpadEvent.handleMotionEvent(ev.getDeviceId(), ev.getDeviceId(), axisValues);
		return new ArrayList<KeyEvent>(mKeyEvents);
	}

	/** Reads the kernel's input device list once: name -> vendor and product ids. */
	public static synchronized void loadDeviceShellInfos() {
		if (sDeviceShellInfos != null) {
			return;
		}
		sDeviceShellInfos = new HashMap<String, DeviceShellInfo>();
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/bus/input/devices"));
			DeviceShellInfo info = null;
			for (String line; (line = reader.readLine()) != null; ) {
				if (line.startsWith("I:")) {
					info = new DeviceShellInfo();
					info.vendorId = Integer.parseInt(line.replaceAll(".*Vendor=(\\w+).*", "$1"), 16);
					info.productId = Integer.parseInt(line.replaceAll(".*Product=(\\w+).*", "$1"), 16);
				} else if (line.startsWith("N: Name=") && info != null) {
					sDeviceShellInfos.put(line.substring(8).replace("\"", ""), info);
				}
			}
			reader.close();
		} catch (IOException e) {
			Logger.warn("loadDeviceShellInfos:" + e);
		}
	}

	public static DeviceShellInfo getDeviceShellInfo(String name) {
		return sDeviceShellInfos == null ? null : sDeviceShellInfos.get(name);
	}
}
