/*
 * Keeps two settings for debugging features in PrefsHelper: an enabled flag and a control-type
 * string. PolicyDispatcher uses only the control type, reading and writing it for
 * disallow_debugging_features.
 */
package policy;

import android.content.Context;
import app.util.PrefsHelper;

public abstract class DebuggingFeaturesPolicy2 {

    public static boolean isDebuggingEnabled(final Context context, final boolean defaultValue) {
        return PrefsHelper.getBoolean(context, "managed_debugging_features_enabled", defaultValue);
    }

    public static void setDebuggingEnabled(final Context context, final boolean enabled) {
        PrefsHelper.putBoolean(context, "managed_debugging_features_enabled", enabled);
    }

    /**
     * PolicyDispatcher passes "restrict" or "" as the fallback and counts the feature as blocked
     * only when the result equals "restrict".
     */
    public static String getDebuggingControlType(final Context context, final String defaultValue) {
        return PrefsHelper.getString(context, "managed_debugging_features_control_type", defaultValue);
    }

    public static void setDebuggingControlType(final Context context, final String controlType) {
        PrefsHelper.putString(context, "managed_debugging_features_control_type", controlType);
    }

}
