package policy;

import android.content.Context;

import app.util.PrefsHelper;

/**
 * Short support message settings
 */
public abstract class ShortSupportMessage {
	/**
	 * Enable/ Disable the short support message.
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param defaultValue
	 *            the default value if no value retrieved
	 * @return the value of ShortSupportMessage status, or defaultValue if no
	 *         valid value could be found
	 */
	public static boolean getSupportMessageEnabled(Context context, boolean defaultValue) {
		// Keys in this class have no managed_ prefix. Readers and writers must use them exactly as
		// written.
		return PrefsHelper.getBoolean(context, "enable_short_support_message", defaultValue);
	}

	/**
	 * Short support message text.
	 *
	 * @param context
	 *            a Context object for retrieve the value
	 * @param defaultValue
	 *            the default value if no short_support_message retrieved
	 * @return short_support_message in string, or defaultValue if no valid
	 *         short_support_message could be found
	 */
	public static String getShortSupportMessage(Context context, String defaultValue) {
		// Returns defaultValue until setShortSupportMessage has stored text.
		return PrefsHelper.getString(context, "short_support_message", defaultValue);
	}

	/**
	 * Enable/ Disable the short support message.
	 *
	 * @param context
	 *            A Context object for retrieve the value
	 * @param value
	 *            The value to store
	 */
	public static void setSupportMessageEnabled(Context context, boolean value) {
		// Must use the same key as getSupportMessageEnabled.
		PrefsHelper.putBoolean(context, "enable_short_support_message", value);
	}

	/**
	 * Short support message text.
	 * @param context A context for retrieve the value
	 * @param value Set the value
	 */
	public static void setShortSupportMessage(Context context, String value) {
		// Must use the same key as getShortSupportMessage, or the text is never read back.
		PrefsHelper.putString(context, "short_support_message", value);
	}
}
