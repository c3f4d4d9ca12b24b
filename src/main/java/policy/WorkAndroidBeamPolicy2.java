/*
 * Persists the work Android Beam control type and enabled flag through PrefsHelper under
 * managed_work_android_beam_ keys, which are separate from AndroidBeamPolicy2's keys.
 */
package policy;

import android.content.Context;
import app.util.PrefsHelper;

public abstract class WorkAndroidBeamPolicy2 {

    public static String getControlType(Context context, String def) {
        return PrefsHelper.getString(context, "managed_work_android_beam_control_type", def);
    }

    /**
     * This getter and setAndroidBeamEnabled share one key literal, and the caller's default is
     * forwarded to PrefsHelper.
     */
    public static boolean getAndroidBeamEnabled(Context context, boolean def) {
        return PrefsHelper.getBoolean(context, "managed_work_android_beam_enabled", def);
    }

    public static void setControlType(Context context, String controlType) {
        PrefsHelper.putString(context, "managed_work_android_beam_control_type", controlType);
    }

    public static void setAndroidBeamEnabled(Context context, boolean beamEnabled) {
        PrefsHelper.putBoolean(context, "managed_work_android_beam_enabled", beamEnabled);
    }
}
