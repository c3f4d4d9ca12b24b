/*
 * Stores the work app-operation enabled flag, control type and last time stamp via PrefsHelper
 * under managed_work_app_operation_ keys, apart from AppOperationPolicy's keys.
 */
package policy;

import android.content.Context;
import app.util.PrefsHelper;

public abstract class WorkAppOperationPolicy {

    public static boolean getAppOperationEnabled(Context context, boolean def) {
        return PrefsHelper.getBoolean(context, "managed_work_app_operation_enabled", def);
    }

    /**
     * The last time stamp is a long kept exactly as passed to setLastTimeStamp; this class chooses
     * no unit or clock.
     */
    public static long getLastTimeStamp(Context context, long def) {
        return PrefsHelper.getLong(context, "managed_work_app_operation_last_time_stamp", def);
    }

    public static void setControlType(Context context, String controlType) {
        PrefsHelper.putString(context, "managed_work_app_operation_control_type", controlType);
    }

    public static void setAppOperationEnabled(Context context, boolean appOperationEnabled) {
        PrefsHelper.putBoolean(context, "managed_work_app_operation_enabled", appOperationEnabled);
    }

    public static void setLastTimeStamp(Context context, long lastTimeStamp) {
        PrefsHelper.putLong(context, "managed_work_app_operation_last_time_stamp", lastTimeStamp);
    }
}
