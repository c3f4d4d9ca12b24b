package policy;

import android.content.Context;

import app.util.PrefsHelper;

/**
 * Command log display setting
 */
public abstract class CommandLogDisplay {
	/**
	 * Whether command log display is enabled.
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param defaultValue
	 *            the default value if no setting retrieved
	 * @return the value of policy, or defaultValue if no valid value could be
	 *         found
	 */
	public static boolean getCommandLogDisplayEnabled(Context context, boolean defaultValue) {
		// The getter and setter share this key. The default applies only while nothing has been
		// stored under it.
		return PrefsHelper.getBoolean(context, "managed_command_log_display_enabled", defaultValue);
	}

	/**
	 * Enable or disable command log display.
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param value
	 *            the value of policy
	 */
	public static void setCommandLogDisplayEnabled(Context context, boolean value) {
		// This overwrites any earlier value under the key that getCommandLogDisplayEnabled reads.
		PrefsHelper.putBoolean(context, "managed_command_log_display_enabled", value);
	}
}
