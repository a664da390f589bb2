package cn.elreza.gamepad.utils;

/**
 * A device's ids as the kernel lists them (/proc/bus/input/devices), for systems whose
 * InputDevice has no getProductId/getVendorId.
 */
public class DeviceShellInfo {
	public int productId;
	public int vendorId;
}
