/*
 * Returns the restricted_accounts array, or null when the key is missing or is not an array.
 */
package policy;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class RestrictedAccountsParser2 {

    public static JSONArray getRestrictedAccounts(JSONObject json) {
        return json.optJSONArray("restricted_accounts");
    }
}
