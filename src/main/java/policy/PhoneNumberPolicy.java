package policy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call filter
 */
public abstract class PhoneNumberPolicy {
	/**
	 * Get phone number blacklist from specified JSONObject
	 *
	 * @param result
	 *            JSONObject to host the setting
	 */
	public static JSONArray getPhoneNumberBlacklist(JSONObject result) {
		// Null when the key is absent or not an array. Both lists may be null at once.
		return result.optJSONArray("phone_number_blacklist");
	}

	/**
	 * Get phone number whitelist from specified JSONObject
	 *
	 * @param result
	 *            JSONObject to host the setting
	 */
	public static JSONArray getPhoneNumberWhitelist(JSONObject result) {
		return result.optJSONArray("phone_number_whitelist");
	}

	/**
	 * Get whether call redirection is used, false if not present
	 *
	 * @param result
	 *            JSONObject to host the setting
	 */
	public static boolean getUseCallRedirection(JSONObject result) throws JSONException {
		// has() is also true for an explicit JSON null, which makes getBoolean throw. The strings
		// "true" and "false" are accepted.
		if (result.has("use_call_redirection"))
			return result.getBoolean("use_call_redirection");
		return false;
	}
}
