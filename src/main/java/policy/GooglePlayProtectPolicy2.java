/*
 * Keeps the Play Protect control type, a string, and its enabled flag as two PrefsHelper
 * preferences, each with a getter that takes a caller default and a setter that writes the same
 * key.
 */
package policy;

import android.content.Context;

import app.util.PrefsHelper;

public abstract class GooglePlayProtectPolicy2{

    private static final String MANAGED_GOOGLE_PLAY_PROTECT_CONTROL_TYPE = "managed_google_play_protect_control_type";
    private static final String MANAGED_GOOGLE_PLAY_PROTECT_ENABLED = "managed_google_play_protect_enabled";

	/**
	 * Returns free text; the type string is stored as given, with no check against any enum.
	 */
	public static String getGooglePlayProtectControlType(Context context, String def) {
		return PrefsHelper.getString(context, MANAGED_GOOGLE_PLAY_PROTECT_CONTROL_TYPE, def);
	}

	public static boolean isGooglePlayProtectEnabled(Context context, boolean def) {
		return PrefsHelper.getBoolean(context, MANAGED_GOOGLE_PLAY_PROTECT_ENABLED, def);
	}

	public static void setGooglePlayProtectControlType(Context context, String value) {
		PrefsHelper.putString(context, MANAGED_GOOGLE_PLAY_PROTECT_CONTROL_TYPE, value);
	}

	public static void setGooglePlayProtectEnabled(Context context, boolean value) {
		PrefsHelper.putBoolean(context, MANAGED_GOOGLE_PLAY_PROTECT_ENABLED, value);
	}
}
