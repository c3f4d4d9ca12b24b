package policy;

import android.content.Context;

import app.util.PrefsHelper;

/**
 * Enable/Disable data roaming
 */
public abstract class DataRoaming {
	/**
	 * Control type<br>
	 * <br>
	 * See ControlType
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param defaultValue
	 *            the default value if no setting retrieved
	 * @return the value of policy, or defaultValue if no valid value could be
	 *         found
	 */
	public static String getControlType(Context context, String defaultValue) {
		// Returns defaultValue until setControlType has stored a value under this key.
		return PrefsHelper.getString(context, "managed_data_roaming_control_type", defaultValue);
	}

	/**
	 * Enable/ disable roaming status
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param defaultValue
	 *            the default value if no setting retrieved
	 * @return the value of policy, or defaultValue if no valid value could be
	 *         found
	 */
	public static boolean getEnabled(Context context, boolean defaultValue) {
		// Returns defaultValue until setEnabled has stored a value, whether true or false.
		return PrefsHelper.getBoolean(context, "managed_data_roaming_enabled", defaultValue);
	}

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
		// Must use the same key as getControlType, or the value is never read back.
		PrefsHelper.putString(context, "managed_data_roaming_control_type", value);
	}

	/**
	 * Set enable/ disable roaming status
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param value
	 *            the value of policy
	 */
	public static void setEnabled(Context context, boolean value) {
		// Must use the same key as getEnabled, or the value is never read back.
		PrefsHelper.putBoolean(context, "managed_data_roaming_enabled", value);
	}
}
