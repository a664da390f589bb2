package cn.elreza.gamepad.keyboard;

import android.view.InputDevice;
import android.view.KeyEvent;

import cn.elreza.gamepad.KeyMapInfo;
import cn.elreza.gamepad.bean.Mapping;

import java.util.ArrayList;

/**
 * 通用键盘映射: a keyboard plays as a pad. W/A/S/D and the arrows are the DPAD, J/K/U/I are
 * A/B/X/Y, Q/E are L1/R1, Space is Select and Enter is Start.
 */
public class GeneralKeyboardConverter {

	private static final int[][] KEYS = {
			{KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_DPAD_UP}, {KeyEvent.KEYCODE_S, KeyEvent.KEYCODE_DPAD_DOWN},
			{KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_DPAD_LEFT}, {KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_DPAD_RIGHT},
			{KeyEvent.KEYCODE_J, KeyEvent.KEYCODE_BUTTON_A}, {KeyEvent.KEYCODE_K, KeyEvent.KEYCODE_BUTTON_B},
			{KeyEvent.KEYCODE_U, KeyEvent.KEYCODE_BUTTON_X}, {KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_BUTTON_Y},
			{KeyEvent.KEYCODE_Q, KeyEvent.KEYCODE_BUTTON_L1}, {KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_BUTTON_R1},
			{KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_BUTTON_SELECT}, {KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_BUTTON_START}};

	public KeyMapInfo convert(InputDevice inputDevice) {
		ArrayList<Mapping> mappings = new ArrayList<Mapping>();
		for (int[] key : KEYS) {
			mappings.add(new Mapping(key[0], key[1]));
		}
		KeyMapInfo keyMapInfo = new KeyMapInfo(mappings);
		keyMapInfo.setDescriptor(inputDevice.getDescriptor());
		keyMapInfo.setName(inputDevice.getName());
		return keyMapInfo;
	}
}
