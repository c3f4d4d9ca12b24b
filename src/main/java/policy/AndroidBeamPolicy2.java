/*
 * Persists the Android Beam control type and enabled flag via PrefsHelper under
 * managed_android_beam_ keys, and each getter passes the caller's default to PrefsHelper
 * unchanged.
 */
package policy;

import android.content.Context;
import app.util.PrefsHelper;

public abstract class AndroidBeamPolicy2 {

    public static String getControlType(Context context, String def) {
        return PrefsHelper.getString(context, "managed_android_beam_control_type", def);
    }

    /**
     * The key differs from WorkAndroidBeamPolicy2's, so this value and the work value never
     * overwrite each other.
     */
    public static boolean getAndroidBeamEnabled(Context context, boolean def) {
        return PrefsHelper.getBoolean(context, "managed_android_beam_enabled", def);
    }

    public static void setControlType(Context context, String controlType) {
        PrefsHelper.putString(context, "managed_android_beam_control_type", controlType);
    }

    public static void setAndroidBeamEnabled(Context context, boolean enabled) {
        PrefsHelper.putBoolean(context, "managed_android_beam_enabled", enabled);
    }
}
