/*
 * Keeps tethering policy as three PrefsHelper preferences, a control type, an enabled flag and a
 * URI; each getter reads its key with the caller's def, and each setter overwrites the same key.
 */
package policy;

import android.content.Context;

import app.util.PrefsHelper;

public abstract class TetheringPolicy2{

    private static final String MANAGED_TETHERING_CONTROL_TYPE = "managed_tethering_control_type";
    private static final String MANAGED_TETHERING_ENABLED = "managed_tethering_enabled";
    private static final String MANAGED_TETHERING_URI = "managed_tethering_uri";

	public static String getTetheringControlType(Context context, String def) {
		return PrefsHelper.getString(context, MANAGED_TETHERING_CONTROL_TYPE, def);
	}

	public static boolean isTetheringEnabled(Context context, boolean def) {
		return PrefsHelper.getBoolean(context, MANAGED_TETHERING_ENABLED, def);
	}

	/**
	 * The URI is stored and returned as plain text, with no parsing or format check here.
	 */
	public static String getTetheringUri(Context context, String def) {
		return PrefsHelper.getString(context, MANAGED_TETHERING_URI, def);
	}

	public static void setTetheringControlType(Context context, String value) {
		PrefsHelper.putString(context, MANAGED_TETHERING_CONTROL_TYPE, value);
	}

	/**
	 * Changing the flag leaves the control type and the URI as they were.
	 */
	public static void setTetheringEnabled(Context context, boolean value) {
		PrefsHelper.putBoolean(context, MANAGED_TETHERING_ENABLED, value);
	}

	public static void setTetheringUri(Context context, String value) {
		PrefsHelper.putString(context, MANAGED_TETHERING_URI, value);
	}
}
