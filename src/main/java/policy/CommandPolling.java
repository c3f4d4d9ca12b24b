package policy;

import android.content.Context;

import app.util.PrefsHelper;

/**
 * 命令轮询设置
 */
public abstract class CommandPolling {
	/**
	 * Get last command check time
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param defaultValue
	 *            the default value if no setting retrieved
	 * @return the value of policy, or defaultValue if no valid value could be
	 *         found
	 */
	public static long getCommandCheckLastTime(Context context, long defaultValue) {
		// Stored as a long. The caller picks the time base and must use the same one when writing
		// through setCommandCheckLastTime.
		return PrefsHelper.getLong(context, "command_polling_setting_command_check_last_time", defaultValue);
	}

	/**
	 * Get enable/disabled status of current command check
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
		return PrefsHelper.getBoolean(context, "command_polling_setting_enabled", defaultValue);
	}

	/**
	 * Get interval of current command polling
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param defaultValue
	 *            the default value if no setting retrieved
	 * @return the value of policy, or defaultValue if no valid value could be
	 *         found
	 */
	public static long getInterval(Context context, long defaultValue) {
		// The interval is a long in whatever unit the caller writes through setInterval. No
		// conversion happens here.
		return PrefsHelper.getLong(context, "command_polling_setting_interval", defaultValue);
	}

	/**
	 * Set (Store) last command check time
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param value
	 *            the value of policy
	 */
	public static void setCommandCheckLastTime(Context context, long value) {
		// Overwrites the previous check time. Nothing here keeps it increasing.
		PrefsHelper.putLong(context, "command_polling_setting_command_check_last_time", value);
	}

	/**
	 * Set (Store) enable/disabled status of current command check
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param value
	 *            the value of policy
	 */
	public static void setEnabled(Context context, boolean value) {
		// Must use the same key as getEnabled.
		PrefsHelper.putBoolean(context, "command_polling_setting_enabled", value);
	}

	/**
	 * Set (Store) current command polling interval
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param value
	 *            the value of policy
	 */
	public static void setInterval(Context context, long value) {
		// Must use the same key as getInterval, and the same unit.
		PrefsHelper.putLong(context, "command_polling_setting_interval", value);
	}
}
