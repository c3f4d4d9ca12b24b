package policy;

import org.json.JSONObject;

public abstract class  IntervalParser {

    public static long getIntervalTime(JSONObject json) {
        // Falls back to 60 when interval_time is absent or not numeric.
        return json.optLong("interval_time", 60L);
    }
}
