/*
 * Holds Wi-Fi connection policy as three PrefsHelper preferences: control type, enabled flag and
 * URI. Getters pass the key and the caller's def to PrefsHelper, and setters overwrite the same
 * keys one value per call, with no combined update.
 */
package policy;

import android.content.Context;

import app.util.PrefsHelper;

public abstract class WifiConnectionPolicy2{

    private static final String MANAGED_WIFI_CONNECTION_CONTROL_TYPE = "managed_wifi_connection_control_type";
    private static final String MANAGED_WIFI_CONNECTION_ENABLED = "managed_wifi_connection_enabled";
    private static final String MANAGED_WIFI_CONNECTION_URI = "managed_wifi_connection_uri";

	public static String getWifiConnectionControlType(Context context, String def) {
		return PrefsHelper.getString(context, MANAGED_WIFI_CONNECTION_CONTROL_TYPE, def);
	}

	public static boolean isWifiConnectionEnabled(Context context, boolean def) {
		return PrefsHelper.getBoolean(context, MANAGED_WIFI_CONNECTION_ENABLED, def);
	}

	/**
	 * The URI is opaque text; nothing here parses or checks it.
	 */
	public static String getWifiConnectionUri(Context context, String def) {
		return PrefsHelper.getString(context, MANAGED_WIFI_CONNECTION_URI, def);
	}

	public static void setWifiConnectionControlType(Context context, String value) {
		PrefsHelper.putString(context, MANAGED_WIFI_CONNECTION_CONTROL_TYPE, value);
	}

	/**
	 * Only the flag changes; the control type and the URI keep their stored values.
	 */
	public static void setWifiConnectionEnabled(Context context, boolean value) {
		PrefsHelper.putBoolean(context, MANAGED_WIFI_CONNECTION_ENABLED, value);
	}

	public static void setWifiConnectionUri(Context context, String value) {
		PrefsHelper.putString(context, MANAGED_WIFI_CONNECTION_URI, value);
	}
}
