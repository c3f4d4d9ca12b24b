/*
 * Stores a power-save-mode control type and enabled flag as PrefsHelper preferences; the getters
 * read each key with the caller's def, and the setters write the same keys.
 */
package policy;

import android.content.Context;

import app.util.PrefsHelper;

public abstract class PowerSaveModePolicy {

    /**
     * These keys share the managed_emergency_ prefix but differ from every key in
     * EmergencyDevicePolicy2, so the two classes never overwrite each other.
     */
    private static final String MANAGED_EMERGENCY_POWER_SAVE_MODE_CONTROL_TYPE = "managed_emergency_power_save_mode_control_type";
    private static final String MANAGED_EMERGENCY_POWER_SAVE_MODE_ENABLED = "managed_emergency_power_save_mode_enabled";

    public static String getEmergencyPowerSaveModeControlType(Context context, String def) {
        return PrefsHelper.getString(context, MANAGED_EMERGENCY_POWER_SAVE_MODE_CONTROL_TYPE, def);
    }

    public static boolean isEmergencyPowerSaveModeEnabled(Context context, boolean def) {
        return PrefsHelper.getBoolean(context, MANAGED_EMERGENCY_POWER_SAVE_MODE_ENABLED, def);
    }

    public static void setEmergencyPowerSaveModeControlType(Context context, String value) {
        PrefsHelper.putString(context, MANAGED_EMERGENCY_POWER_SAVE_MODE_CONTROL_TYPE, value);
    }

    public static void setEmergencyPowerSaveModeEnabled(Context context, boolean value) {
        PrefsHelper.putBoolean(context, MANAGED_EMERGENCY_POWER_SAVE_MODE_ENABLED, value);
    }

}
