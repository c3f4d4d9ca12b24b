/*
 * Persists the runtime permission management settings, an enabled switch and a control type
 * string, through PrefsHelper. Each getter forwards its key with the caller's default, and each
 * setter writes under the same key.
 */
package policy;

import android.content.Context;

import app.util.PrefsHelper;

/**
 * アプリ実行時のPermissionを管理するポリシーの定数及びメソッド
 *
 */
public abstract class RuntimePermissionPolicy2 {
    /** アプリ実行時のPermissionを管理(全般) */
    private static final String RUNTIME_PERMISSION_ENABLED = "managed_runtime_permission_enabled";
    /** アプリ実行時のPermission管理の制限種別 */
    private static final String RUNTIME_PERMISSION_CONTROL_TYPE = "managed_runtime_permission_control_type";

    /**
     * The type string is returned as stored, with no check against known types.
     */
    public static String getRuntimePermissionControlType(Context c, String defaultValue) {
        return PrefsHelper.getString(c, RUNTIME_PERMISSION_CONTROL_TYPE, defaultValue);
    }

    public static boolean getRuntimePermissionEnabled(Context c, boolean defaultValue) {
        return PrefsHelper.getBoolean(c, RUNTIME_PERMISSION_ENABLED, defaultValue);
    }

    /**
     * Overwrites the stored type with the given text.
     */
    public static void setRuntimePermissionControlType(Context c, String runtimePermissionControlType) {
        PrefsHelper.putString(c, RUNTIME_PERMISSION_CONTROL_TYPE, runtimePermissionControlType);
    }

    /**
     * The switch is kept under a separate key from the type.
     */
    public static void setRuntimePermissionEnabled(Context c, boolean enable) {
        PrefsHelper.putBoolean(c, RUNTIME_PERMISSION_ENABLED, enable);
    }
}
