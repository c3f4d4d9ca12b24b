package policy;

import org.json.JSONObject;

/**
 * Customized Message
 */
public abstract class CustomizedMessage {
	/**
	 * Get customized message from the JSON object.
	 *
	 * @param result
	 *            JSONObject to host the setting
	 */
	public static String getCustomizedMessage(JSONObject result) {
		// A missing key gives an empty string, never null.
		return result.optString("customized_message", "");
	}
}
