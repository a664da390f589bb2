/*
 * Receives an InputDevice when one is added and when one is removed.
 */
package cn.elreza.gamepad.device;

import android.view.InputDevice;

/**
 * 输入设备增减监听
 */
public interface DeviceListener {

    void onDeviceAdded(InputDevice inputDevice);

    void onDeviceRemoved(InputDevice inputDevice);
}
