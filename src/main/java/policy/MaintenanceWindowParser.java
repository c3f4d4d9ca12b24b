/*
 * Pulls a maintenance window's start, end and package list out of a JSONObject; a missing or
 * mistyped key gives 0 for the times and null for the list, so callers must null-check the list.
 */
package policy;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class MaintenanceWindowParser {

    public static final String WINDOW_ENDED_AT = "window_ended_at";
    public static final String PACKAGE_LIST = "package_list";
    public static final String WINDOW_STARTED_AT = "window_started_at";

    public static int getWindowEndedAt(JSONObject jsonObject) {
        return jsonObject.optInt(WINDOW_ENDED_AT);
    }

    public static JSONArray getPackageList(JSONObject jsonObject) {
        return jsonObject.optJSONArray(PACKAGE_LIST);
    }

    public static int getWindowStartedAt(JSONObject jsonObject) {
        return jsonObject.optInt(WINDOW_STARTED_AT);
    }
}
