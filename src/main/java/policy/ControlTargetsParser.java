package policy;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ControlTargetsParser {

    public static final String CONTROL_TARGETS = "control_targets";

    /**
     * JSONObject에서 `제어대상`을 가져옵니다.
     *
     * @param jsonObject JSONObject
     * @return JSONArray
     */
    public static JSONArray getControlTargets(JSONObject jsonObject) {
        // Null when the key is absent or not an array.
        return jsonObject.optJSONArray(CONTROL_TARGETS);
    }
}
