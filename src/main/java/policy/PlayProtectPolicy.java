/*
 * Persists the work Google Play Protect settings, an enabled switch and a control type string,
 * through PrefsHelper. Each getter passes its key and the caller's default, and each setter writes
 * under the same key.
 */
package policy;

import android.content.Context;

import app.util.PrefsHelper;

/**
 * Google Play プロテクトのポリシーの定数及びメソッド
 *
 */
public abstract class PlayProtectPolicy {
    private static final String WORK_GOOGLE_PLAY_PROTECT_CONTROL_TYPE = "managed_work_google_play_protect_control_type";
    private static final String WORK_GOOGLE_PLAY_PROTECT_ENABLED = "managed_work_google_play_protect_enabled";

    /**
     * The stored type text is returned as it is.
     */
    public static String getPlayProtectControlType(Context c, String defaultValue) {
        return PrefsHelper.getString(c, WORK_GOOGLE_PLAY_PROTECT_CONTROL_TYPE, defaultValue);
    }

    /**
     * The switch has its own key, separate from the type.
     */
    public static boolean getPlayProtectEnabled(Context c, boolean defaultValue) {
        return PrefsHelper.getBoolean(c, WORK_GOOGLE_PLAY_PROTECT_ENABLED, defaultValue);
    }

    /**
     * Overwrites the type with the given string, with no check.
     */
    public static void setPlayProtectControlType(Context c, String workGooglePlayProtectControlType) {
        PrefsHelper.putString(c, WORK_GOOGLE_PLAY_PROTECT_CONTROL_TYPE, workGooglePlayProtectControlType);
    }

    public static void setPlayProtectEnabled(Context c, boolean enable) {
        PrefsHelper.putBoolean(c, WORK_GOOGLE_PLAY_PROTECT_ENABLED, enable);
    }
}
