/*
 * Reads account fields from a policy JSON object: the account id is required and the protected
 * account list is optional.
 */
package policy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** JSONからAccount関連の情報を取得 */
public abstract class AccountJsonReader {
    private static final String PROTECTED_ACCOUNTS = "protected_accounts";
    private static final String ACCOUNT_ID = "account_id";

    public static String getAccountId(final JSONObject jsonObject) throws JSONException {
        // Throws JSONException when account_id is missing.
        return jsonObject.getString(ACCOUNT_ID);
    }

    public static JSONArray getProtectedAccounts(final JSONObject jsonObject) {
        // Returns null when the key is missing or its value is not a JSON array.
        return jsonObject.optJSONArray(PROTECTED_ACCOUNTS);
    }

}
