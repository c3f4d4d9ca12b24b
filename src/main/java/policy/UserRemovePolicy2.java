/*
 * Stores the user-remove control type string and enabled boolean as PrefsHelper preferences,
 * pairing each getter with a setter on the same private key constant.
 */
package policy;

import android.content.Context;

import app.util.PrefsHelper;

public abstract class UserRemovePolicy2{

    /**
     * These key names differ from UserAddPolicy2's, so add and remove settings are stored apart.
     */
    private static final String MANAGED_USER_REMOVE_CONTROL_TYPE = "managed_user_remove_control_type";
    private static final String MANAGED_USER_REMOVE_ENABLED = "managed_user_remove_enabled";

	public static String getUserRemoveControlType(Context context, String def) {
		return PrefsHelper.getString(context, MANAGED_USER_REMOVE_CONTROL_TYPE, def);
	}

	public static boolean isUserRemoveEnabled(Context context, boolean def) {
		return PrefsHelper.getBoolean(context, MANAGED_USER_REMOVE_ENABLED, def);
	}

	public static void setUserRemoveControlType(Context context, String value) {
		PrefsHelper.putString(context, MANAGED_USER_REMOVE_CONTROL_TYPE, value);
	}

	public static void setUserRemoveEnabled(Context context, boolean value) {
		PrefsHelper.putBoolean(context, MANAGED_USER_REMOVE_ENABLED, value);
	}
}
