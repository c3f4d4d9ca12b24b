/*
 * Reads the disallow_sharing flag, false when absent, and the exceptions array, which is null when
 * missing or not an array.
 */
package policy;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class SharingParser {
    
    public static boolean isDisallowSharing(JSONObject json) {
        return json.optBoolean("disallow_sharing", false);
    }

    public static JSONArray getExceptions(JSONObject json) {
        return json.optJSONArray("exceptions");
    }
}
