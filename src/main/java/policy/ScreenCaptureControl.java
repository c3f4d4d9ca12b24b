package policy;

import android.content.Context;

import app.util.PrefsHelper;

/**
 * Screen Capture Control
 */
public abstract class ScreenCaptureControl {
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
		// This key differs from the one in WorkScreenCapture, so the device and work control types
		// are stored separately.
		return PrefsHelper.getString(context, "managed_screen_capture_control_type", defaultValue);
	}

	/**
	 * Specify whether Screen Capture is allowed.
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
		// Also separate from the work-profile enabled key, so each flag keeps its own default.
		return PrefsHelper.getBoolean(context, "managed_screen_capture_enabled", defaultValue);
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
		PrefsHelper.putString(context, "managed_screen_capture_control_type", value);
	}

	/**
	 * Specify whether Screen Capture is allowed.
	 *
	 *
	 * @param context
	 *            a Context object for retrieve the setting
	 * @param value
	 *            the value of policy
	 */
	public static void setEnabled(Context context, boolean value) {
		// Must use the same key as getEnabled.
		PrefsHelper.putBoolean(context, "managed_screen_capture_enabled", value);
	}
}
