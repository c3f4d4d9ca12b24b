/*
 * Persists the safe boot settings, an enabled switch and a control type string, through
 * PrefsHelper. Each getter and setter pair shares one private key.
 */
package policy;

import android.content.Context;

import app.util.PrefsHelper;

/**
 * セーフモード
 *
 */
public abstract class SafeBootPolicy2 {
    /** セーフモード */
    private static final String SAFE_BOOT_ENABLED = "managed_safe_boot_enabled";
    /** セーフモードの制限種別 */
    private static final String SAFE_BOOT_CONTROL_TYPE = "managed_safe_boot_control_type";

    /**
     * Returns the stored type text, or passes the caller's default to PrefsHelper.
     */
    public static String getSafeBootControlType(Context c, String defaultValue) {
        return PrefsHelper.getString(c, SAFE_BOOT_CONTROL_TYPE, defaultValue);
    }

    public static boolean getSafeBootEnabled(Context c, boolean defaultValue) {
        return PrefsHelper.getBoolean(c, SAFE_BOOT_ENABLED, defaultValue);
    }

    /**
     * Writes the type exactly as given.
     */
    public static void setSafeBootControlType(Context c, String safeBootControlType) {
        PrefsHelper.putString(c, SAFE_BOOT_CONTROL_TYPE, safeBootControlType);
    }

    public static void setSafeBootEnabled(Context c, boolean enable) {
        PrefsHelper.putBoolean(c, SAFE_BOOT_ENABLED, enable);
    }
}
