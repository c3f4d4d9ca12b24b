package policy;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class RestrictedAccountsParser {

    public static final String RESTRICTED_ACCOUNTS = "restricted_accounts";

    /**
     * JSONObject에서 `제한된 계정`을 가져옵니다.
     *
     * @param jsonObject JSONObject
     * @return JSONArray
     */
    public static JSONArray getRestrictedAccounts(JSONObject jsonObject) {
        // Null when the key is absent or its value is not a JSON array.
        return jsonObject.optJSONArray(RESTRICTED_ACCOUNTS);
    }
}
