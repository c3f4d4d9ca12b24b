/*
 * Update-check settings (enabled flag, interval, weekday and start time) are read from JSON and
 * saved under four "update_" preference keys. The static load methods return 0, "" or false when
 * nothing is saved, and clearSettings writes exactly those defaults. clone copies every field,
 * including uuid and version from the superclass.
 */
package app.config;

import android.content.Context;
import android.text.TextUtils;

import app.util.PrefsHelper;

import org.json.JSONObject;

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

        // optString gives "" for a missing key, so startTime is never null.
        String timeStr = json.optString("interval_start_time");
        setting.startTime = timeStr;
        // A non-empty start time forces enabled to true even when status is false or missing.
        if (!TextUtils.isEmpty(timeStr)) {
            setting.enabled = true;
        }

        return setting;
    }

    public static void clearSettings(Context context) {
        PrefsHelper.putBoolean(context, "update_enable", false);
        PrefsHelper.putInt(context, "update_interval", 0);
        PrefsHelper.putInt(context, "update_interval_weekday", 0);
        PrefsHelper.putString(context, "update_interval_start_time", "");
    }

    public static int loadUpdateInterval(Context context) {
        return PrefsHelper.getInt(context, "update_interval", 0);
    }

    public static String loadUpdateStartTime(Context context) {
        return PrefsHelper.getString(context, "update_interval_start_time", "");
    }

    public static int loadUpdateWeekday(Context context) {
        return PrefsHelper.getInt(context, "update_interval_weekday", 0);
    }

    public static boolean isUpdateEnabled(Context context) {
        return PrefsHelper.getBoolean(context, "update_enable", false);
    }

    /**
     * Writes all four keys through the accessors, replacing earlier values.
     */
    @Override
    public void saveSettings(Context context) {
        PrefsHelper.putBoolean(context, "update_enable", isEnabled());
        PrefsHelper.putInt(context, "update_interval", getInterval());
        PrefsHelper.putInt(context, "update_interval_weekday", getWeekday());
        PrefsHelper.putString(context, "update_interval_start_time", getStartTime());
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
