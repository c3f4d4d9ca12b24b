/*
 * Stores the app-operation enabled flag, control type and a send time stamp via PrefsHelper under
 * managed_app_operation_ keys.
 */
package policy;

import android.content.Context;
import app.util.PrefsHelper;

public abstract class AppOperationPolicy {

    public static boolean getAppOperationEnabled(Context context, boolean def) {
        return PrefsHelper.getBoolean(context, "managed_app_operation_enabled", def);
    }

    /**
     * The time stamp is a long that is stored and returned as given; this class applies no unit or
     * clock, so callers must agree on one.
     */
    public static long getSendTimeStamp(Context context, long def) {
        return PrefsHelper.getLong(context, "managed_app_operation_send_time_stamp", def);
    }

    public static void setControlType(Context context, String controlType) {
        PrefsHelper.putString(context, "managed_app_operation_control_type", controlType);
    }

    public static void setAppOperationEnabled(Context context, boolean enabled) {
        PrefsHelper.putBoolean(context, "managed_app_operation_enabled", enabled);
    }

    public static void setSendTimeStamp(Context context, long sendTimeStamp) {
        PrefsHelper.putLong(context, "managed_app_operation_send_time_stamp", sendTimeStamp);
    }
}
