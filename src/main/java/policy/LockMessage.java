/*
 * Pulls lock-screen fields from a JSON object, with "" for missing text and 0 for a missing
 * failure count. optInt also returns 0 when the value is present but not numeric.
 */
package policy;

import org.json.JSONObject;

public abstract class LockMessage {

    public static String getDisplayMessage(final JSONObject jsonObject) {
        return jsonObject.optString("display_message", "");
    }

    public static String getDisplayPhoneNumber(final JSONObject jsonObject) {
        return jsonObject.optString("display_phone_number", "");
    }

    public static int getFailuresNum(final JSONObject jsonObject) {
        return jsonObject.optInt("failures_num", 0);
    }

}
