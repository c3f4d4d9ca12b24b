package app.util;

import android.os.PersistableBundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe reads of command parameters and the conversion of a PersistableBundle (provisioning
 * admin extras) to JSON.
 */
public abstract class BundleJson {

    /**
     * "" when the key is missing or null.
     */
    public static String getStringOrDefault(JSONObject json, String key) {
        return getStringOrDefault(json, key, "");
    }

    /**
     * def when the key is missing or null; any other value is returned as its string form.
     */
    public static String getStringOrDefault(JSONObject json, String key, String def) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return def;
        }
        return json.optString(key, def);
    }

    /**
     * false when the key is missing or null.
     */
    public static boolean getBooleanOrDefault(JSONObject json, String key) {
        return getBooleanOrDefault(json, key, Boolean.FALSE);
    }

    /**
     * def when the key is missing or null. Booleans and the strings "true"/"false" are read.
     */
    public static Boolean getBooleanOrDefault(JSONObject json, String key, Boolean def) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return def;
        }
        return json.optBoolean(key, def);
    }

    /**
     * Nested bundles become nested objects and arrays become JSON arrays. Returns an empty object
     * for a null bundle.
     */
    public static JSONObject persistableBundleToJson(PersistableBundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle == null) {
            return json;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            try {
                if (value instanceof PersistableBundle) {
                    json.put(key, persistableBundleToJson((PersistableBundle) value));
                } else {
                    json.put(key, JSONObject.wrap(value));
                }
            } catch (JSONException e) {
                Logger.warn("persistableBundleToJson: " + key + " " + e.getMessage());
            }
        }
        return json;
    }
}
