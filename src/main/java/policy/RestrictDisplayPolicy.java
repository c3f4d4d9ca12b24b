/*
 * Reads and writes the display restriction switch through PrefsHelper under a single key.
 */
package policy;

import android.content.Context;

import app.util.PrefsHelper;

/**
 * 画面表示の制限の定数及びメソッド
 *
 */
public abstract class RestrictDisplayPolicy {
    /** 画面表示の制限(全般) */
    private static final String RESTRICT_DISPLAY_ENABLED = "managed_restrict_display_enabled";

    /**
     * The caller's default is passed to PrefsHelper unchanged.
     */
    public static boolean getRestrictDisplayEnabled(Context c, boolean defaultValue) {
        return PrefsHelper.getBoolean(c, RESTRICT_DISPLAY_ENABLED, defaultValue);
    }

    public static void setRestrictDisplayEnabled(Context c, boolean enable) {
        PrefsHelper.putBoolean(c, RESTRICT_DISPLAY_ENABLED, enable);
    }
}
