/*
 * Persists the user-add control type and enabled flag through PrefsHelper; each setter writes the
 * key its matching getter reads, and def is handed to PrefsHelper on reads.
 */
package policy;

import android.content.Context;

import app.util.PrefsHelper;

public abstract class UserAddPolicy2{

    private static final String MANAGED_USER_ADD_CONTROL_TYPE = "managed_user_add_control_type";
    private static final String MANAGED_USER_ADD_ENABLED = "managed_user_add_enabled";

	public static String getUserAddControlType(Context context, String def) {
		return PrefsHelper.getString(context, MANAGED_USER_ADD_CONTROL_TYPE, def);
	}

	/**
	 * The flag is independent of the control type; neither setter touches the other key.
	 */
	public static boolean isUserAddEnabled(Context context, boolean def) {
		return PrefsHelper.getBoolean(context, MANAGED_USER_ADD_ENABLED, def);
	}

	public static void setUserAddControlType(Context context, String value) {
		PrefsHelper.putString(context, MANAGED_USER_ADD_CONTROL_TYPE, value);
	}

	public static void setUserAddEnabled(Context context, boolean value) {
		PrefsHelper.putBoolean(context, MANAGED_USER_ADD_ENABLED, value);
	}
}
