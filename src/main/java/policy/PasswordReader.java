/*
 * Reads the password field from a JSON object and returns an empty string when it is absent.
 */
package policy;

import org.json.JSONObject;

/** JSONからpasswordを取得 */
public abstract class PasswordReader {
    private static final String PASSWORD = "password";

    public static String getPassword(final JSONObject jsonObject) {
        return jsonObject.optString(PASSWORD, "");
    }
}
