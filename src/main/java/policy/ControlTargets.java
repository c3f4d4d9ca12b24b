package policy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apply To
 */
public abstract class ControlTargets {
	/**
	 * Get list of control target, or null if none is present.
	 */
	public static JSONArray getControlTargets(JSONObject jsonHost) throws JSONException {
		// Only an absent key yields null. A JSON null or a non-array value under the key throws
		// JSONException.
		if (jsonHost.has("control_targets"))
			return jsonHost.getJSONArray("control_targets");
		return null;
	}

	/**
	 * Get selection of control targets, or an empty string if none is present.
	 */
	public static String getControlTargetsSelection(JSONObject jsonHost) {
		// Non-string values under the key are returned as text.
		return jsonHost.optString("control_targets_selection", "");
	}
}
