package cn.elreza.gamepad.virtual;

import android.content.Intent;

/**
 * The intent that binds VirtualGamdPadService (the manifest's intent-filter names ACTION).
 */
public class VGPIntent extends Intent {

    public static final String ACTION = "cn.elreza.gamepad.virtual.VGP_SERVICE";

    public VGPIntent() {
        super(ACTION);
    }
}
