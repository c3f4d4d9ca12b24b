package policy;

import org.json.JSONObject;

public abstract class FailuresParser {

    public static int getFailuresNum(JSONObject json) {
        // Returns 0 when failures_num is absent or not numeric.
        return json.optInt("failures_num", 0);
    }
}
