/*
 * Reads lockdown_enabled, false when absent, and package_name, an empty string when absent, from a
 * VPN JSON object.
 */
package policy;

import org.json.JSONObject;

public abstract class VpnConfigParser {
    
    public static boolean isLockdownEnabled(JSONObject json) {
        return json.optBoolean("lockdown_enabled", false);
    }

    public static String getPackageName(JSONObject json) {
        return json.optString("package_name", "");
    }
}
