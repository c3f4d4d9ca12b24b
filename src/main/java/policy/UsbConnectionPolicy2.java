/*
 * Reads the USB-connection control type, enabled flag and URI from PrefsHelper preferences with
 * caller defaults, and writes the control type and flag back under the same keys.
 */
package policy;

import android.content.Context;

import app.util.PrefsHelper;

public abstract class UsbConnectionPolicy2{

    private static final String MANAGED_USB_CONNECTION_CONTROL_TYPE = "managed_usb_connection_control_type";
    private static final String MANAGED_USB_CONNECTION_ENABLED = "managed_usb_connection_enabled";
    private static final String MANAGED_USB_CONNECTION_URI = "managed_usb_connection_uri";

	/**
	 * Control type is stored as free text and returned unchanged; def goes straight to
	 * PrefsHelper.
	 */
	public static String getUsbConnectionControlType(Context context, String def) {
		return PrefsHelper.getString(context, MANAGED_USB_CONNECTION_CONTROL_TYPE, def);
	}

	public static boolean isUsbConnectionEnabled(Context context, boolean def) {
		return PrefsHelper.getBoolean(context, MANAGED_USB_CONNECTION_ENABLED, def);
	}

	public static String getUsbConnectionUri(Context context, String def) {
		return PrefsHelper.getString(context, MANAGED_USB_CONNECTION_URI, def);
	}

	public static void setUsbConnectionControlType(Context context, String value) {
		PrefsHelper.putString(context, MANAGED_USB_CONNECTION_CONTROL_TYPE, value);
	}

	/**
	 * Writes only the enabled key; the control type and URI stay as stored.
	 */
	public static void setUsbConnectionEnabled(Context context, boolean value) {
		PrefsHelper.putBoolean(context, MANAGED_USB_CONNECTION_ENABLED, value);
	}
}
