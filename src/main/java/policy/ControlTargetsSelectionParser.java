package policy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ControlTargetsSelectionParser {

    public static final String CONTROL_TARGETS_SELECTION = "control_targets_selection";
    public static final String CONTROL_TARGETS = "control_targets";

    /**
     * JSONObject에서 `제어대상`을 가져옵니다. 키가 없으면 null을 반환합니다.
     *
     * @param jsonObject JSONObject
     * @return JSONArray
     * @throws JSONException
     */
    public static JSONArray getControlTargets(JSONObject jsonObject) throws JSONException {
        // Unlike optJSONArray, a key that is present with a non-array value, JSON null included,
        // throws JSONException instead of returning null.
        return jsonObject.has(CONTROL_TARGETS)
                ? jsonObject.getJSONArray(CONTROL_TARGETS)
                : null;
    }

    /**
     * JSONObject에서 `제어대상 적용범위`를 가져옵니다.
     *
     * @param jsonObject JSONObject
     * @return String
     */
    public static String getControlTargetsSelection(JSONObject jsonObject) {
        // An absent key gives "", never null.
        return jsonObject.optString(CONTROL_TARGETS_SELECTION, "");
    }
}
