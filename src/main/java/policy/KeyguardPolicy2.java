/*
 * Reads and writes the work keyguard settings through PrefsHelper: an on/off switch and two
 * strings, one for the control targets and one for how those targets are selected. Each getter
 * passes its key and the caller's default to PrefsHelper. Each setter writes under the matching
 * key.
 */
package policy;

import android.content.Context;

import app.util.PrefsHelper;

/**
 * Keyguardを利用するポリシーの定数及びメソッド
 *
 */
public abstract class KeyguardPolicy2 {
    /** Keyguard設定を可能にするか否か */
    private static final String KEYGUARD_ENABLED = "managed_work_keyguard_setting_enabled";
    /** Keyguard設定を可能にする対象 */
    private static final String KEYGUARD_CONTROL_TARGETS = "managed_work_keyguard_setting_control_targets";
    /** Keyguard設定を可能にする対象の選択 */
    private static final String KEYGUARD_CONTROL_TARGETS_SELECTION = "managed_work_keyguard_setting_control_targets_selection";

    /**
     * The targets are a single string. Its format is up to callers.
     */
    public static String getKeyguardControlTargets(Context c, String defaultValue) {
        return PrefsHelper.getString(c, KEYGUARD_CONTROL_TARGETS, defaultValue);
    }

    /**
     * Kept under its own key, so writing the selection never changes the stored targets.
     */
    public static String getKeyguardControlTargetsSelection(Context c, String defaultValue) {
        return PrefsHelper.getString(c, KEYGUARD_CONTROL_TARGETS_SELECTION, defaultValue);
    }

    public static boolean getKeyguardEnabled(Context c, boolean defaultValue) {
        return PrefsHelper.getBoolean(c, KEYGUARD_ENABLED, defaultValue);
    }

    /**
     * Replaces the whole targets string.
     */
    public static void setKeyguardControlTargets(Context c, String keyguardControlTargets) {
        PrefsHelper.putString(c, KEYGUARD_CONTROL_TARGETS, keyguardControlTargets);
    }

    /**
     * Stores the selection text exactly as given.
     */
    public static void setKeyguardControlTargetsSelection(Context c, String keyguardControlTargetsSelection) {
        PrefsHelper.putString(c, KEYGUARD_CONTROL_TARGETS_SELECTION, keyguardControlTargetsSelection);
    }

    public static void setKeyguardEnabled(Context c, boolean enable) {
        PrefsHelper.putBoolean(c, KEYGUARD_ENABLED, enable);
    }
}
