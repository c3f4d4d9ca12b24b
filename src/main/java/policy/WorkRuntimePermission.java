package policy;

import android.content.Context;

import app.util.PrefsHelper;

/**
 * Work Profile/ Container Runtime Permission Policy
 */
public abstract class WorkRuntimePermission {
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
		return PrefsHelper.getString(context, "managed_work_runtime_permission_control_type", defaultValue);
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
		// Must use the same key as getControlType.
		PrefsHelper.putString(context, "managed_work_runtime_permission_control_type", value);
	}

	/**
	 * Enable/Disable Work Profile/Container runtime permission policy
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param value
	 *            the value of policy
	 */
	public static void setEnabled(Context context, boolean value) {
		// Stored under managed_work_runtime_permission_enabled, and any reader must use this exact
		// key.
		PrefsHelper.putBoolean(context, "managed_work_runtime_permission_enabled", value);
	}
}
