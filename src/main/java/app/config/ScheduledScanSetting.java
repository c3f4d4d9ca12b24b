/*
 * Scheduled-scan settings (enabled flag, interval, weekday and start time) are read from JSON and
 * persisted under four "schedule_" preference keys by saveSettings. The static load methods read
 * each key back with defaults of false, 0 or "". clearSettings writes those same defaults. clone
 * copies every field, including uuid and version from the superclass.
 */
package app.config;

import android.content.Context;
import android.text.TextUtils;

import app.util.PrefsHelper;

import org.json.JSONObject;

public class ScheduledScanSetting extends MmsSettings {

    private boolean enabled;
    private int interval;
    private int weekday;
    private String startTime;

    public static boolean isScheduleScanEnabled(Context context) {
        return PrefsHelper.getBoolean(context, "schedule_scan_enable", false);
    }

    public static ScheduledScanSetting fromJson(JSONObject json) {
        ScheduledScanSetting setting = new ScheduledScanSetting();
        setting.enabled = json.optBoolean("status");
        setting.interval = json.optInt("scan_interval");
        setting.weekday = json.optInt("interval_weekday");

        // optString gives "" when the key is missing, so startTime is never null and saveSettings
        // stores "" in that case.
        String timeStr = json.optString("interval_start_time");
        setting.startTime = timeStr;
        // Any non-empty start time turns scanning on even when status is false or missing, so
        // {"status":false} plus a start time yields enabled.
        if (!TextUtils.isEmpty(timeStr)) {
            setting.enabled = true;
        }

        return setting;
    }

    /**
     * Writes the same defaults that the load methods fall back to, so loading after a clear
     * matches loading when nothing was ever saved.
     */
    public static void clearSettings(Context context) {
        PrefsHelper.putBoolean(context, "schedule_scan_enable", false);
        PrefsHelper.putInt(context, "schedule_scan_interval", 0);
        PrefsHelper.putInt(context, "schedule_interval_weekday", 0);
        PrefsHelper.putString(context, "schedule_interval_start_time", "");
    }

    public static int loadScanInterval(Context context) {
        return PrefsHelper.getInt(context, "schedule_scan_interval", 0);
    }

    public static String loadIntervalStartTime(Context context) {
        return PrefsHelper.getString(context, "schedule_interval_start_time", "");
    }

    public static int loadIntervalWeekday(Context context) {
        return PrefsHelper.getInt(context, "schedule_interval_weekday", 0);
    }

    @Override
    public void saveSettings(Context context) {
        // All four values are written together, overwriting whatever was stored before.
        PrefsHelper.putBoolean(context, "schedule_scan_enable", isEnabled());
        PrefsHelper.putInt(context, "schedule_scan_interval", getScanInterval());
        PrefsHelper.putInt(context, "schedule_interval_weekday", getIntervalWeekday());
        PrefsHelper.putString(context, "schedule_interval_start_time", getIntervalStartTime());
    }

    @Override
    public ScheduledScanSetting clone() {
        ScheduledScanSetting setting = new ScheduledScanSetting();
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

    public String getIntervalStartTime() {
        return startTime;
    }

    public int getIntervalWeekday() {
        return weekday;
    }

    public int getScanInterval() {
        return interval;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
