package policy;

import android.content.Context;

import app.prefs.SharedPreferences2;
import app.util.PrefsHelper;

/**
 * Password Setting
 */
public abstract class WorkPassword {
	/**
	 * Set minimum number of non-letter
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param value
	 *            the value of policy
	 */
	public static void setMinNonLetter(Context context, int value) {
		// Must use the same key as getMinNonLetter, or the stored value is never read back.
		PrefsHelper.putInt(context, "managed_work_password_min_non_letter", value);
	}

	/**
	 * Set minimum number of numeric
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param value
	 *            the value of policy
	 */
	public static void setMinNumeric(Context context, int value) {
		// Must use the same key as getMinNumeric.
		PrefsHelper.putInt(context, "managed_work_password_min_numeric", value);
	}

	/**
	 * Set minimum number of special characters
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param value
	 *            the value of policy
	 */
	public static void setMinSymbols(Context context, int value) {
		// Must use the same key as getMinSymbols.
		PrefsHelper.putInt(context, "managed_work_password_min_symbols", value);
	}

	/**
	 * Set minimum number of upper case
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param value
	 *            the value of policy
	 */
	public static void setMinUpperCase(Context context, int value) {
		// Must use the same key as getMinUpperCase.
		PrefsHelper.putInt(context, "managed_work_password_min_upper_case", value);
	}

	/**
	 * Specify whether user should change password periodically.
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param value
	 *            the value of policy
	 */
	public static void setExpiring(Context context, boolean value) {
		// Must use the same key as isExpiring, which returns its default until this is called.
		PrefsHelper.putBoolean(context, "managed_work_password_expiring", value);
	}

	/**
	 * Set minimum password quality.<br>
	 * <br>
	 * See PasswordQuality
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param value
	 *            the value of policy
	 */
	public static void setQuality(Context context, int value) {
		// Any int is stored as given. getQuality reads it back under the same key.
		PrefsHelper.putInt(context, "managed_work_password_quality", value);
	}

	/**
	 * Input number of reused times before user can re-use an old password.
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param value
	 *            the value of policy
	 */
	public static void setReuseCount(Context context, String value) {
		// The reuse count is kept as a String, unlike the int minimums, so getReuseCount must read
		// it as a String too.
		PrefsHelper.putString(context, "managed_work_password_reuse_count", value);
	}

	/**
	 * Work password weak auth timeout
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param value
	 *            the value of policy
	 */
	public static void setWeakAuthTimeout(Context context, int value) {
		// Stored as an int. getWeakAuthTimeout reads it back with a fixed default of 0.
		PrefsHelper.putInt(context, "managed_work_password_weak_auth_timeout", value);
	}

	/**
	 * Available Period
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param defaultValue
	 *            the default value if no setting retrieved
	 * @return the value of policy, or defaultValue if no valid value could be
	 *         found
	 */
	public static String getAvailablePeriod(Context context, String defaultValue) {
		// Kept as a String under the same key that setAvailablePeriod writes.
		return PrefsHelper.getString(context, "managed_work_password_available_period", defaultValue);
	}

	/**
	 * Password complexity
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param defaultValue
	 *            the default value if no setting retrieved
	 * @return the value of policy, or defaultValue if no valid value could be
	 *         found
	 */
	public static int getComplexity(Context context, int defaultValue) {
		// Complexity lives in SharedPreferences2 rather than PrefsHelper, under a key spelled
		// managed_word_. setComplexity must use the same store and key, and changing either
		// strands stored values.
		return (Integer) SharedPreferences2.getPreference(context, "managed_word_password_complexity", defaultValue);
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
	public static String getControlType(Context context, String defaultValue) {
		// Returns defaultValue until setControlType has stored a value.
		return PrefsHelper.getString(context, "managed_work_password_control_type", defaultValue);
	}

	/**
	 * Disallow use of unified lock/ password code when work profile exists.
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param defaultValue
	 *            the default value if no setting retrieved
	 * @return the value of policy, or defaultValue if no valid value could be
	 *         found
	 */
	public static boolean isUnifiedLockDisallowed(Context context, boolean defaultValue) {
		// This key has no password segment, unlike its neighbours. It must stay identical in
		// setUnifiedLockDisallowed.
		return PrefsHelper.getBoolean(context, "managed_work_disallow_unified_lock", defaultValue);
	}

	/**
	 * Enable/Disable container password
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
		return PrefsHelper.getBoolean(context, "managed_work_password_enabled", defaultValue);
	}

	/**
	 * Setting lock time of work password
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param defaultValue
	 *            the default value if no setting retrieved
	 * @return the value of policy, or defaultValue if no valid value could be
	 *         found
	 */
	public static int getLockTime(Context context, int defaultValue) {
		// Reads the same key that setLockTime writes.
		return PrefsHelper.getInt(context, "managed_work_password_lock_time", defaultValue);
	}

	/**
	 * Setting minimum length
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param defaultValue
	 *            the default value if no setting retrieved
	 * @return the value of policy, or defaultValue if no valid value could be
	 *         found
	 */
	public static int getMinLength(Context context, int defaultValue) {
		// Reads the same key that setMinLength writes.
		return PrefsHelper.getInt(context, "managed_work_password_min_length", defaultValue);
	}

	/**
	 * Minimum number of letters
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param defaultValue
	 *            the default value if no setting retrieved
	 * @return the value of policy, or defaultValue if no valid value could be
	 *         found
	 */
	public static int getMinLetters(Context context, int defaultValue) {
		// Reads the same key that setMinLetters writes.
		return PrefsHelper.getInt(context, "managed_work_password_min_letters", defaultValue);
	}

	/**
	 * Minimum number of lower case letters
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param defaultValue
	 *            the default value if no setting retrieved
	 * @return the value of policy, or defaultValue if no valid value could be
	 *         found
	 */
	public static int getMinLowerCase(Context context, int defaultValue) {
		// Reads the same key that setMinLowerCase writes.
		return PrefsHelper.getInt(context, "managed_work_password_min_lower_case", defaultValue);
	}

	/**
	 * Minimum number of non-letter<br>
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param defaultValue
	 *            the default value if no setting retrieved
	 * @return the value of policy, or defaultValue if no valid value could be
	 *         found
	 */
	public static int getMinNonLetter(Context context, int defaultValue) {
		// Reads the same key that setMinNonLetter writes.
		return PrefsHelper.getInt(context, "managed_work_password_min_non_letter", defaultValue);
	}

	/**
	 * Minimum number of numeric
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param defaultValue
	 *            the default value if no setting retrieved
	 * @return the value of policy, or defaultValue if no valid value could be
	 *         found
	 */
	public static int getMinNumeric(Context context, int defaultValue) {
		// Reads the same key that setMinNumeric writes.
		return PrefsHelper.getInt(context, "managed_work_password_min_numeric", defaultValue);
	}

	/**
	 * Minimum number of special characters
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param defaultValue
	 *            the default value if no setting retrieved
	 * @return the value of policy, or defaultValue if no valid value could be
	 *         found
	 */
	public static int getMinSymbols(Context context, int defaultValue) {
		// Reads the same key that setMinSymbols writes.
		return PrefsHelper.getInt(context, "managed_work_password_min_symbols", defaultValue);
	}

	/**
	 * Minimum number of upper case
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param defaultValue
	 *            the default value if no setting retrieved
	 * @return the value of policy, or defaultValue if no valid value could be
	 *         found
	 */
	public static int getMinUpperCase(Context context, int defaultValue) {
		// Reads the same key that setMinUpperCase writes.
		return PrefsHelper.getInt(context, "managed_work_password_min_upper_case", defaultValue);
	}

	/**
	 * Specify whether user should change password periodically.
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param defaultValue
	 *            the default value if no setting retrieved
	 * @return the value of policy, or defaultValue if no valid value could be
	 *         found
	 */
	public static boolean isExpiring(Context context, boolean defaultValue) {
		// Reads the same key that setExpiring writes.
		return PrefsHelper.getBoolean(context, "managed_work_password_expiring", defaultValue);
	}

	/**
	 * Minimum password quality.<br>
	 * <br>
	 * See PasswordQuality
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param defaultValue
	 *            the default value if no setting retrieved
	 * @return the value of policy, or defaultValue if no valid value could be
	 *         found
	 */
	public static int getQuality(Context context, int defaultValue) {
		// Reads the same key that setQuality writes.
		return PrefsHelper.getInt(context, "managed_work_password_quality", defaultValue);
	}

	/**
	 * Input number of reused times before user can re-use an old password.
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param defaultValue
	 *            the default value if no setting retrieved
	 * @return the value of policy, or defaultValue if no valid value could be
	 *         found
	 */
	public static String getReuseCount(Context context, String defaultValue) {
		// Read as a String because setReuseCount stores a String.
		return PrefsHelper.getString(context, "managed_work_password_reuse_count", defaultValue);
	}

	/**
	 * Work password weak auth timeout
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @return the value of setting, or 0 if not valid value could
	 * be found
	 */
	public static int getWeakAuthTimeout(Context context) {
		// Callers cannot choose a default here, so an unset timeout reads as 0.
		return PrefsHelper.getInt(context, "managed_work_password_weak_auth_timeout", 0);
	}

	/**
	 * Available Period
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param value
	 *            the value of policy
	 */
	public static void setAvailablePeriod(Context context, String value) {
		// Must use the same key as getAvailablePeriod.
		PrefsHelper.putString(context, "managed_work_password_available_period", value);
	}

	/**
	 * Password complexity
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param value
	 *            the value of policy
	 */
	public static void setComplexity(Context context, int value) {
		// Must pair with getComplexity: same SharedPreferences2 store, same managed_word_ key.
		SharedPreferences2.putPreference(context, "managed_word_password_complexity", value);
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
		PrefsHelper.putString(context, "managed_work_password_control_type", value);
	}

	/**
	 * Disallow use of unified lock/ password code when work profile exists.
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param value
	 *            the value of policy
	 */
	public static void setUnifiedLockDisallowed(Context context, boolean value) {
		// Uses the key without a password segment, matching isUnifiedLockDisallowed.
		PrefsHelper.putBoolean(context, "managed_work_disallow_unified_lock", value);
	}

	/**
	 * Enable/Disable container password
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param value
	 *            the value of policy
	 */
	public static void setEnabled(Context context, boolean value) {
		// Must use the same key as getEnabled.
		PrefsHelper.putBoolean(context, "managed_work_password_enabled", value);
	}

	/**
	 * Setting lock time of work password
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param value
	 *            the value of policy
	 */
	public static void setLockTime(Context context, int value) {
		// Must use the same key as getLockTime.
		PrefsHelper.putInt(context, "managed_work_password_lock_time", value);
	}

	/**
	 * Setting minimum length
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param value
	 *            the value of policy
	 */
	public static void setMinLength(Context context, int value) {
		// Must use the same key as getMinLength.
		PrefsHelper.putInt(context, "managed_work_password_min_length", value);
	}

	/**
	 * Minimum number of letters
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param value
	 *            the value of policy
	 */
	public static void setMinLetters(Context context, int value) {
		// Must use the same key as getMinLetters.
		PrefsHelper.putInt(context, "managed_work_password_min_letters", value);
	}

	/**
	 * Minimum number of lower case letters
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param value
	 *            the value of policy
	 */
	public static void setMinLowerCase(Context context, int value) {
		// Must use the same key as getMinLowerCase.
		PrefsHelper.putInt(context, "managed_work_password_min_lower_case", value);
	}
}
