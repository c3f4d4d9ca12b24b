/*
 * Reads maximum_time_off_hours with optInt, which gives 0 when the key is missing or non-numeric.
 */
package policy;

import org.json.JSONObject;

public abstract class TimeOffParser {
    public static int getMaximumTimeOffHours(JSONObject jsonObject) {
        return jsonObject.optInt("maximum_time_off_hours", 0);

    }
}
