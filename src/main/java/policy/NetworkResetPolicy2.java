/*
 * Persists the network reset control type and enabled flag through PrefsHelper under
 * managed_network_reset_ keys, and each getter forwards the caller's default.
 */
package policy;

import android.content.Context;
import app.util.PrefsHelper;

public abstract class NetworkResetPolicy2 {

    public static String getControlType(Context context, String def) {
        return PrefsHelper.getString(context, "managed_network_reset_control_type", def);
    }

    /**
     * This getter and setNetworkResetEnabled share managed_network_reset_enabled, so a rename must
     * change both or the stored value is no longer read.
     */
    public static boolean getNetworkResetEnabled(Context context, boolean def) {
        return PrefsHelper.getBoolean(context, "managed_network_reset_enabled", def);
    }

    public static void setControlType(Context context, String controlType) {
        PrefsHelper.putString(context, "managed_network_reset_control_type", controlType);
    }

    public static void setNetworkResetEnabled(Context context, boolean networkResetEnabled) {
        PrefsHelper.putBoolean(context, "managed_network_reset_enabled", networkResetEnabled);
    }
}
