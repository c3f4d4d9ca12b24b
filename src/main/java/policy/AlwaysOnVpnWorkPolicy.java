/*
 * Keeps the work always-on VPN settings under managed_work_always_on_vpn_ keys through
 * SharedPreferences2 rather than PrefsHelper, so the getter and setters here all use that one
 * store.
 */
package policy;

import android.content.Context;
import app.prefs.SharedPreferences2;

public abstract class AlwaysOnVpnWorkPolicy {

    /**
     * The result of getPreference is cast to Boolean and unboxed, so the value under this key must
     * be a Boolean; a value of another type raises ClassCastException.
     */
    public static boolean getAlwaysOnVpnEnabled(Context context, boolean def) {
        return (Boolean) SharedPreferences2.getPreference(context, "managed_work_always_on_vpn_enabled", def);
    }

    public static void setControlType(Context context, String controlType) {
        SharedPreferences2.putPreference(context, "managed_work_always_on_vpn_control_type", controlType);
    }

    public static void setEnabled(Context context, boolean enabled) {
        SharedPreferences2.putPreference(context, "managed_work_always_on_vpn_enabled", enabled);
    }

    public static void setLockdownEnabled(Context context, boolean lockdownEnabled) {
        SharedPreferences2.putPreference(context, "managed_work_always_on_vpn_lockdown_enabled", lockdownEnabled);
    }

    public static void setPackageName(Context context, String packageName) {
        SharedPreferences2.putPreference(context, "managed_work_always_on_vpn_package_name", packageName);
    }
}
