package cn.elreza.gamepad.virtual;

import android.content.Intent;

/**
 * What VirtualGamdPadService holds for its lifetime (IVGPSImp): the binder for an app's bind
 * intent, and the teardown.
 */
public interface IVGPS {

    /** The binder for this bind intent, or null when the intent is not VGPIntent's. */
    IVGPAidl.Stub onAPPBind(Intent itn);

    void destory();
}
