/*
 * Stores and reads the always-on VPN settings (enabled flag, lockdown flag, VPN package name and
 * control type) through PrefsHelper under fixed keys prefixed managed_always_on_vpn_. Getters take
 * the caller's default and pass it straight to PrefsHelper.
 */
package policy;

import android.content.Context;
import app.util.PrefsHelper;

public abstract class AlwaysOnVpnPolicy2 {

    /**
     * This key differs from AlwaysOnVpnWorkPolicy's managed_work_always_on_vpn_enabled, so the two
     * enabled flags are stored separately.
     */
    public static boolean getAlwaysOnVpnEnabled(Context context, boolean def) {
        return PrefsHelper.getBoolean(context, "managed_always_on_vpn_enabled", def);
    }

    public static boolean getLockdownEnabled(Context context, boolean def) {
        return PrefsHelper.getBoolean(context, "managed_always_on_vpn_lockdown_enabled", def);
    }

    public static String getPackageName(Context context, String def) {
        return PrefsHelper.getString(context, "managed_always_on_vpn_package_name", def);
    }

    public static void setControlType(Context context, String controlType) {
        PrefsHelper.putString(context, "managed_always_on_vpn_control_type", controlType);
    }

    public static void setAlwaysOnVpnEnabled(Context context, boolean alwaysOnVpnEnabled) {
        PrefsHelper.putBoolean(context, "managed_always_on_vpn_enabled", alwaysOnVpnEnabled);
    }

    public static void setLockdownEnabled(Context context, boolean lockdownEnabled) {
        PrefsHelper.putBoolean(context, "managed_always_on_vpn_lockdown_enabled", lockdownEnabled);
    }

    public static void setPackageName(Context context, String packageName) {
        PrefsHelper.putString(context, "managed_always_on_vpn_package_name", packageName);
    }
}
