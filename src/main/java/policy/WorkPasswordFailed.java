package policy;

import android.content.Context;

import app.util.PrefsHelper;

/**
 * Failed work password settings
 */
public abstract class WorkPasswordFailed {
	/**
	 * Challenge failed count
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param defaultValue
	 *            the default value if no setting retrieved
	 * @return the value of policy, or defaultValue if no valid value could be
	 *         found
	 */
	public static int getChallengeFailedCount(Context context, int defaultValue) {
		// This is the running count of failed challenges. It is stored apart from the limit under
		// the failures_num key.
		return PrefsHelper.getInt(context, "managed_work_password_challenge_failed_count", defaultValue);
	}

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
	public static String getFailedControlType(Context context, String defaultValue) {
		// Returns defaultValue until setFailedControlType has stored a value.
		return PrefsHelper.getString(context, "managed_work_password_failed_control_type", defaultValue);
	}

	/**
	 * Whether the failed password policy is enabled
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param defaultValue
	 *            the default value if no setting retrieved
	 * @return the value of policy, or defaultValue if no valid value could be
	 *         found
	 */
	public static boolean getFailedEnabled(Context context, boolean defaultValue) {
		// Returns defaultValue until setFailedEnabled has stored a value, whether true or false.
		return PrefsHelper.getBoolean(context, "managed_work_password_failed_enabled", defaultValue);
	}

	/**
	 * Failed password limit
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param defaultValue
	 *            the default value if no setting retrieved
	 * @return the value of policy, or defaultValue if no valid value could be
	 *         found
	 */
	public static int getFailedFailuresNum(Context context, int defaultValue) {
		// This is the limit under the failures_num key. Nothing in this class compares it with the
		// challenge count.
		return PrefsHelper.getInt(context, "managed_work_password_failed_failures_num", defaultValue);
	}

	/**
	 * URI of the failed password policy
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param defaultValue
	 *            the default value if no setting retrieved
	 * @return the value of policy, or defaultValue if no valid value could be
	 *         found
	 */
	public static String getFailedUri(Context context, String defaultValue) {
		// Returns defaultValue until setFailedUri has stored a value.
		return PrefsHelper.getString(context, "managed_work_password_failed_uri", defaultValue);
	}

	/**
	 * Challenge failed count
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param value
	 *            the value of policy
	 */
	public static void setChallengeFailedCount(Context context, int value) {
		// Overwrites the count outright. Incrementing or resetting it is up to the caller.
		PrefsHelper.putInt(context, "managed_work_password_challenge_failed_count", value);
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
	public static void setFailedControlType(Context context, String value) {
		// Must use the same key as getFailedControlType, or the value is never read back.
		PrefsHelper.putString(context, "managed_work_password_failed_control_type", value);
	}

	/**
	 * Whether the failed password policy is enabled
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param value
	 *            the value of policy
	 */
	public static void setFailedEnabled(Context context, boolean value) {
		// Must use the same key as getFailedEnabled, or the value is never read back.
		PrefsHelper.putBoolean(context, "managed_work_password_failed_enabled", value);
	}

	/**
	 * Failed password limit
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param value
	 *            the value of policy
	 */
	public static void setFailedFailuresNum(Context context, int value) {
		// The limit is stored as given, and no range is enforced here.
		PrefsHelper.putInt(context, "managed_work_password_failed_failures_num", value);
	}

	/**
	 * URI of the failed password policy
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param value
	 *            the value of policy
	 */
	public static void setFailedUri(Context context, String value) {
		// Must use the same key as getFailedUri, or the value is never read back.
		PrefsHelper.putString(context, "managed_work_password_failed_uri", value);
	}
}
