/*
 * Persists keyguard-setting policy as three PrefsHelper preferences: a control-targets string, a
 * targets-selection string and an enabled flag. Each getter reads its key with the caller's def,
 * and each setter writes the same key, so callers must serialize the targets to a String
 * themselves before storing them.
 */
package policy;

import android.content.Context;

import app.util.PrefsHelper;

public abstract class KeyguardSettingPolicy{

    private static final String MANAGED_KEYGUARD_SETTING_CONTROL_TARGETS = "managed_keyguard_setting_control_targets";
    private static final String MANAGED_KEYGUARD_SETTING_CONTROL_TARGETS_SELECTION = "managed_keyguard_setting_control_targets_selection";
    private static final String MANAGED_KEYGUARD_SETTING_ENABLED = "managed_keyguard_setting_enabled";

	/**
	 * Targets come back as the raw stored String; parsing it into a list or JSON is the caller's
	 * job.
	 */
	public static String getKeyguardSettingControlTargets(Context context, String def) {
		return PrefsHelper.getString(context, MANAGED_KEYGUARD_SETTING_CONTROL_TARGETS, def);
	}

	/**
	 * Selection has its own key, so targets and selection can be updated in either order.
	 */
	public static String getKeyguardSettingControlTargetsSelection(Context context, String def) {
		return PrefsHelper.getString(context, MANAGED_KEYGUARD_SETTING_CONTROL_TARGETS_SELECTION, def);
	}

	public static boolean isKeyguardSettingEnabled(Context context, boolean def) {
		return PrefsHelper.getBoolean(context, MANAGED_KEYGUARD_SETTING_ENABLED, def);
	}

	public static void setKeyguardSettingControlTargets(Context context, String value) {
		PrefsHelper.putString(context, MANAGED_KEYGUARD_SETTING_CONTROL_TARGETS, value);
	}

	public static void setKeyguardSettingControlTargetsSelection(Context context, String value) {
		PrefsHelper.putString(context, MANAGED_KEYGUARD_SETTING_CONTROL_TARGETS_SELECTION, value);
	}

	public static void setKeyguardSettingEnabled(Context context, boolean value) {
		PrefsHelper.putBoolean(context, MANAGED_KEYGUARD_SETTING_ENABLED, value);
	}
}
