package app.config;

import android.content.Context;
import android.text.TextUtils;

import util.BoolPrefs;

import org.json.JSONObject;

/**
 * Update schedule configuration parsed from JSON. Weekday and start time come from the same JSON
 * names the scheduled scan uses, but they are stored under separate "update_" keys.
 */
public class UpdateSetting extends MmsSettings {

    private boolean enabled;
    private int interval;
    private int weekday;
    private String startTime;

    public static UpdateSetting fromJson(JSONObject json) {
        UpdateSetting setting = new UpdateSetting();
        setting.enabled = json.optBoolean("status");
        setting.interval = json.optInt("update_interval");
        setting.weekday = json.optInt("interval_weekday");

        String timeStr = json.optString("interval_start_time");
        setting.startTime = timeStr;
        // A non-empty start time forces enabled to true, even when "status" is false or absent.
        if (!TextUtils.isEmpty(timeStr)) {
            setting.enabled = true;
        }

        return setting;
    }

    /**
     * Resets each key to the default its loader returns, so cleared settings read back as
     * disabled, 0, 0 and "".
     */
    public static void clearSettings(Context context) {
        BoolPrefs.putBoolean(context, "update_enable", false);
        BoolPrefs.putInt(context, "update_interval", 0);
        BoolPrefs.putInt(context, "update_interval_weekday", 0);
        BoolPrefs.putString(context, "update_interval_start_time", "");
    }

    public static int loadUpdateInterval(Context context) {
        return BoolPrefs.getInt(context, "update_interval", 0);
    }

    public static String loadUpdateStartTime(Context context) {
        return BoolPrefs.getString(context, "update_interval_start_time", "");
    }

    public static int loadUpdateWeekday(Context context) {
        return BoolPrefs.getInt(context, "update_interval_weekday", 0);
    }

    public static boolean isUpdateEnabled(Context context) {
        return BoolPrefs.getBoolean(context, "update_enable", false);
    }

    @Override
    public void saveSettings(Context context) {
        // The key names here must match clearSettings and the static loaders.
        BoolPrefs.putBoolean(context, "update_enable", isEnabled());
        BoolPrefs.putInt(context, "update_interval", getInterval());
        BoolPrefs.putInt(context, "update_interval_weekday", getWeekday());
        BoolPrefs.putString(context, "update_interval_start_time", getStartTime());
    }

    @Override
    public UpdateSetting clone() {
        UpdateSetting setting = new UpdateSetting();
        setting.uuid = uuid;
        setting.enabled = enabled;
        setting.interval = interval;
        setting.weekday = weekday;
        setting.startTime = startTime;
        setting.version = version;
        return setting;
    }

    /**
     * Accessors
     */

    public boolean isEnabled() {
        return enabled;
    }

    public int getInterval() {
        return interval;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getWeekday() {
        return weekday;
    }
}
