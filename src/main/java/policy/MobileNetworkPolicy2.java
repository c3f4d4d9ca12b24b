/*
 * Persists the mobile network control type and enabled flag via PrefsHelper under
 * managed_mobile_network_ keys, and each getter forwards the caller's default.
 */
package policy;

import android.content.Context;
import app.util.PrefsHelper;

public abstract class MobileNetworkPolicy2 {

    public static String getControlType(Context context, String def) {
        return PrefsHelper.getString(context, "managed_mobile_network_control_type", def);
    }

    public static boolean getMobileNetworkEnabled(Context context, boolean def) {
        return PrefsHelper.getBoolean(context, "managed_mobile_network_enabled", def);
    }

    /**
     * The control type is saved as a raw string; this method does not compare it against
     * ControlOption.
     */
    public static void setControlType(Context context, String controlType) {
        PrefsHelper.putString(context, "managed_mobile_network_control_type", controlType);
    }

    public static void setMobileNetworkEnabled(Context context, boolean enabled) {
        PrefsHelper.putBoolean(context, "managed_mobile_network_enabled", enabled);
    }
}
