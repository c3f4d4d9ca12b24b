package policy;

import android.content.Context;

import app.util.PrefsHelper;

/**
 * Credentials settings
 */
public abstract class Credentials {
	/**
	 * Control type<br>
	 * <br>
	 * See ControlType
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param value
	 *            the value of policy
	 */
	public static void setControlType(Context context, String value) {
		// Stored under managed_credentials_control_type, and any reader must use this exact key.
		PrefsHelper.putString(context, "managed_credentials_control_type", value);
	}

	/**
	 * Credentials status
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param value
	 *            the value of policy
	 */
	public static void setEnabled(Context context, boolean value) {
		// Stored under managed_credentials_enabled, and any reader must use this exact key.
		PrefsHelper.putBoolean(context, "managed_credentials_enabled", value);
	}
}
