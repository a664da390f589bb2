/*
 * Polls the Android input device list on a background thread and tells registered listeners which
 * devices appeared or disappeared. A single instance is built lazily through a holder class, and
 * its constructor starts the poll thread. That thread compares InputDevice.getDeviceIds() with the
 * devices seen so far and posts add or remove messages to a Handler. The Handler runs each
 * listener callback on the Looper of the thread that first called getInstance, so that thread
 * needs a Looper.
 */
package cn.elreza.gamepad.device;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.InputDevice;

import cn.elreza.gamepad.utils.Logger;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 用于扫描HID设备变化
 *
 */
public class DeviceMonitor {

    private final Object lock = new Object();

    /**
     * Devices already reported as added, keyed by id; only scanDevices on the poll thread reads or
     * changes it.
     */
    private SparseArray<InputDevice> devices = new SparseArray<InputDevice>();

    private CopyOnWriteArrayList<DeviceListener> listeners = new CopyOnWriteArrayList<DeviceListener>();

    /**
     * Declared after listeners so the list is already set when this initializer builds the
     * handler, which binds to the Looper of the constructing thread.
     */
    private PollThread pollThread = new PollThread(new DeviceHandler(listeners));

    private DeviceMonitor() {
        pollThread.start();
    }

    /**
     * 设置默认的扫描间隔
     */
    public void setDefaultPollInterval() {
        // The new length applies from the poll thread's next sleep.
        pollThread.setInterval(3000L);
    }

    private static final class DeviceHandler extends Handler {

        private CopyOnWriteArrayList<DeviceListener> listeners;

        public DeviceHandler(CopyOnWriteArrayList<DeviceListener> listeners) {
            this.listeners = listeners;

        }

        @Override
        public void handleMessage(Message msg) {
            Logger.debug("msg.what:" + msg.what + ":" + msg.obj);
            switch (msg.what) {
                case PollThread.MSG_DEVICE_ADD: {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onDeviceAdded((InputDevice) msg.obj);
                    }
                    break;
                }

                case PollThread.MSG_DEVICE_REMOVE: {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onDeviceRemoved((InputDevice) msg.obj);
                    }
                    break;
                }
            }
        }
    }

    public static class InstanceHolder {
        public static DeviceMonitor instance = new DeviceMonitor();
    }

    public static DeviceMonitor getInstance() {
        return InstanceHolder.instance;
    }

    public void addListener(DeviceListener listener) {
        if (listener != null) {
            synchronized (lock) {
                listeners.add(listener);
            }
        }
    }

    /**
     * 用于扫描设备变化
     */
    private void scanDevices(Handler handler) {

        // Example: with ids 5 and 7 already known and current ids [5, 9], device 9 is stored and
        // reported added, and device 7 is reported removed.
        int[] inputDeviceIds = InputDevice.getDeviceIds();

        // 设备增加
        for (int inputDeviceId : inputDeviceIds) {
            InputDevice device = InputDevice.getDevice(inputDeviceId);
            // Only unknown ids are reported, so each device is announced once until it disappears;
            // a null from getDevice is retried on the next scan.
            if (device != null && devices.get(inputDeviceId) == null) {
                devices.put(inputDeviceId, device);
                Logger.debug("input devicese add:" + inputDeviceId);
                handler.sendMessage(handler.obtainMessage(PollThread.MSG_DEVICE_ADD, device));
            }
        }

        // 设备减少
        SparseArray<InputDevice> removeDevices = new SparseArray<InputDevice>();
        // Removals are gathered first and applied after this loop, because removing from devices
        // here would shift the indices that valueAt walks.
        for (int i = 0; i < devices.size(); i++) {
            int deviceId = devices.valueAt(i).getId();

            boolean isRemove = true;
            for (int inputDeviceId : inputDeviceIds) {
                if (deviceId == inputDeviceId) {
                    isRemove = false;
                }
            }

            if (isRemove) {
                Logger.debug("deviceses:remove " + deviceId);
                removeDevices.put(deviceId, devices.valueAt(i));
            }

        }

        for (int i = 0; i < removeDevices.size(); i++) {
            Logger.debug("input devicese remove: " + removeDevices.valueAt(i).getId());
            devices.remove(removeDevices.valueAt(i).getId());
            handler.sendMessage(handler.obtainMessage(PollThread.MSG_DEVICE_REMOVE, removeDevices.valueAt(i)));

        }

    }

    /**
     * 用于扫描设备变化
     */
    class PollThread extends Thread {

        /** 设备增加消息 */
        public final static int MSG_DEVICE_ADD = 2;

        /** 设备减小消息 */
        public final static int MSG_DEVICE_REMOVE = 3;

        private boolean stopped = false;

        /**
         * volatile so a value set from another thread is seen by the poll loop; it stays 1000 ms
         * until setDefaultPollInterval or setInterval changes it.
         */
        private volatile long intervalMillis = 1000L;

        public Handler handler;

        public PollThread(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            while (!stopped) {
                try {
                    // Sleeps before scanning, so devices already connected at start are reported
                    // one interval after the thread starts; an interrupt only cuts the current
                    // sleep short and polling continues.
                    sleep(intervalMillis);
                    scanDevices(handler);

                    Logger.log(stopped);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }

        public void setInterval(long interval) {
            // Negative values are ignored; zero makes the loop scan without pause.
            if (interval >= 0) {
                this.intervalMillis = interval;
            }
        }

    }
}
