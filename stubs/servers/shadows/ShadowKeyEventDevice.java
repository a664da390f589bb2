package shadows;

import android.view.InputDevice;
import android.view.KeyEvent;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowKeyEvent;

/**
 * Host stand-in (robolectric.properties): a key event's device is the InputDevice of its device
 * id, as on Android, unless a test set one; Robolectric's own gives null for events made in code.
 */
@Implements(KeyEvent.class)
public class ShadowKeyEventDevice extends ShadowKeyEvent {
	@RealObject
	KeyEvent realEvent;

	@Override
	protected InputDevice getDevice() {
		return device != null ? device : InputDevice.getDevice(realEvent.getDeviceId());
	}
}
