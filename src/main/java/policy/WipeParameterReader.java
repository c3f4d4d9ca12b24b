/*
 * Pulls the wipe request fields out of a JSON object as strings. Each field falls back to an empty
 * string when its key is missing, so callers cannot tell a missing field from an empty one.
 */
package policy;

import org.json.JSONObject;

/** デバイス初期化用JSONの読み出し */
public abstract class WipeParameterReader {
    private static final String WIPE_TARGETS = "wipe_targets";
    private static final String DISPLAY_MESSAGE = "display_message";
    private static final String PHONE_NUMBER = "phone_number";
    private static final String DISPLAY_PHONE_NUMBER = "display_phone_number";

    public static String getDisplayMessage(JSONObject objData) {
        return objData.optString(DISPLAY_MESSAGE, "");
    }

    public static String getDisplayPhoneNumber(JSONObject objData) {
        return objData.optString(DISPLAY_PHONE_NUMBER, "");
    }

    public static String getPhoneNumber(JSONObject objData) {
        return objData.optString(PHONE_NUMBER, "");
    }

    public static String getWipeTargets(JSONObject objData) {
        // A non-string value, such as a number, comes back as its text form.
        return objData.optString(WIPE_TARGETS, "");
    }
}
