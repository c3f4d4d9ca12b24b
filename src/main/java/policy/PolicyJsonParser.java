/*
 * Reads common fields from a policy JSON object with the org.json opt methods, so a missing key
 * yields "" for strings and false for booleans instead of throwing.
 */
package policy;

import org.json.JSONObject;

public abstract class PolicyJsonParser {

    public static String getControlType(JSONObject json) {
        return json.optString("control_type", "");
    }

    public static boolean isEnabled(JSONObject json) {
        return json.optBoolean("enabled", false);
    }

    public static boolean isMonitoring(JSONObject json) {
        return json.optBoolean("monitoring", false);
    }

    public static String getUri(JSONObject json) {
        return json.optString("uri", "");
    }
}
