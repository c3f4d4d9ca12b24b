/*
 * Persists the work application-uninstall control type and enabled flag through PrefsHelper under
 * managed_work_application_uninstall_ keys, and the getters forward the caller's default.
 */
package policy;

import android.content.Context;
import app.util.PrefsHelper;

public abstract class WorkAppUninstallPolicy {

    public static String getControlType(Context context, String def) {
        return PrefsHelper.getString(context, "managed_work_application_uninstall_control_type", def);
    }

    /**
     * Distinct from AppUninstallPolicy's key, so the two enabled flags are set and read
     * independently.
     */
    public static boolean getAppUninstallEnabled(Context context, boolean def) {
        return PrefsHelper.getBoolean(context, "managed_work_application_uninstall_enabled", def);
    }

    public static void setControlType(Context context, String controlType) {
        PrefsHelper.putString(context, "managed_work_application_uninstall_control_type", controlType);
    }

    public static void setAppUninstallEnabled(Context context, boolean appUninstallEnabled) {
        PrefsHelper.putBoolean(context, "managed_work_application_uninstall_enabled", appUninstallEnabled);
    }
}
