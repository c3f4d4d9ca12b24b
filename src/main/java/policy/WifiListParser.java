/*
 * Reads the ssid_blacklist and ssid_whitelist arrays from a JSONObject; optJSONArray returns null
 * when a key is absent or is not an array.
 */
package policy;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class WifiListParser {

    private static final String SSID_BLACKLIST = "ssid_blacklist";
    private static final String SSID_WHITELIST = "ssid_whitelist";

    public static JSONArray getSsidBlacklist(JSONObject jsonObject) {
        return jsonObject.optJSONArray(SSID_BLACKLIST);
    }

    public static JSONArray getSsidWhitelist(JSONObject jsonObject) {
        return jsonObject.optJSONArray(SSID_WHITELIST);
    }
}
