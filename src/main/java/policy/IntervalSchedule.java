package policy;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 定时任务设置
 */
public abstract class IntervalSchedule {
	/**
	 * Get fixed times from JSON parameter
	 *
     * @param result
     * JSON host object
	 */
	public static JSONArray getFixedTimes(JSONObject result) {
		// Returns null rather than an empty array when the key is missing or holds something other
		// than an array.
		return result.optJSONArray("fixed_times");
	}

	/**
	 * Get interval time from JSON parameter
	 *
     * @param result
     * JSON host object
	 */
	public static String getIntervalTime(JSONObject result) {
		// A missing key gives an empty string, never null.
		return result.optString("interval_time", "");
	}

	/**
	 * Defaults to 3 when the key is missing or not a number. Numeric strings are parsed.
	 */
	public static int getIntervalTimeMove(JSONObject result) {
		return result.optInt("interval_time_move", 3);
	}

	/**
	 * Get interval_weekday_cycle from JSON parameter
	 *
     * @param result
     * JSON host object
	 */
	public static JSONArray getIntervalWeekdayCycle(JSONObject result) {
		// Null when the key is absent or not an array, as with fixed_times.
		return result.optJSONArray("interval_weekday_cycle");
	}

	/**
	 * Get interval_weekday_fixed from JSON parameter
	 *
     * @param result
     * JSON host object
	 */
	public static JSONArray getIntervalWeekdayFixed(JSONObject result) {
		return result.optJSONArray("interval_weekday_fixed");
	}

	/**
	 * Get notice end time
	 *
	 * @param result
	 *            JSONObject to host the setting
	 */
	public static String getNoticeEnd(JSONObject result) {
		// The three notice getters return an empty string, never null, when their key is absent.
		return result.optString("notice_end", "");
	}

	/**
	 * Get notice interval
	 *
	 * @param result
	 *            JSONObject to host the setting
	 */
	public static String getNoticeInterval(JSONObject result) {
		return result.optString("notice_interval", "");
	}

	/**
	 * Get notice start time
	 *
	 * @param result
	 *            JSONObject to host the setting
	 */
	public static String getNoticeStart(JSONObject result) {
		return result.optString("notice_start", "");
	}
}
