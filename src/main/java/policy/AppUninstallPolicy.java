/*
 * Persists the application-uninstall control type and enabled flag through PrefsHelper under
 * managed_application_uninstall_ keys, with getters handing the caller's default to PrefsHelper.
 */
package policy;

import android.content.Context;
import app.util.PrefsHelper;

public abstract class AppUninstallPolicy {

    public static String getControlType(Context context, String def) {
        return PrefsHelper.getString(context, "managed_application_uninstall_control_type", def);
    }

    /**
     * The key is separate from WorkAppUninstallPolicy's
     * managed_work_application_uninstall_enabled, so the two settings are independent.
     */
    public static boolean getUninstallEnabled(Context context, boolean def) {
        return PrefsHelper.getBoolean(context, "managed_application_uninstall_enabled", def);
    }

    public static void setControlType(Context context, String controlType) {
        PrefsHelper.putString(context, "managed_application_uninstall_control_type", controlType);
    }

    public static void setUninstallEnabled(Context context, boolean uninstallEnabled) {
        PrefsHelper.putBoolean(context, "managed_application_uninstall_enabled", uninstallEnabled);
    }
}
