/*
 * Keeps the clipboard switch in preferences through SharedPreferences2, not PrefsHelper.
 */
package policy;

import android.content.Context;

import app.prefs.SharedPreferences2;

/**
 * クリップボード利用制限ポリシーの定数及びメソッド
 *
 */
public abstract class ClipboardPolicy2 {
    private static final String CLIPBOARD_ENABLED = "managed_clipboard_enabled";

    public static boolean getClipboardEnabled(Context context, boolean defaultValue) {
        // The result is cast to Boolean, so the key must only ever hold a boolean value.
        return (Boolean) SharedPreferences2.getPreference(context, CLIPBOARD_ENABLED, defaultValue);
    }

    public static void setClipboardEnabled(Context context, boolean useClipboard) {
        SharedPreferences2.putPreference(context, CLIPBOARD_ENABLED, useClipboard);
    }
}
