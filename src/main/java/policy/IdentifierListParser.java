package policy;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class IdentifierListParser {
    
    public static JSONArray getBlacklist(JSONObject json) {
        // Either list may be null when its key is missing or not an array.
        return json.optJSONArray("identifier_blacklist");
    }

    public static JSONArray getWhitelist(JSONObject json) {
        return json.optJSONArray("identifier_whitelist");
    }
}
