package cn.elreza.gamepad.device;

import android.view.InputDevice;

/**
 * Looks a device up by id.
 */
public interface InputDeviceProvider {

    InputDevice getInputDevice(int deviceId);
}
