/*
 * Reads a realtime-scan on/off flag from the JSON "status" field and stores it in preferences
 * under "realtime_scan_enable". The static helpers read that flag back or reset it to false
 * without needing an instance.
 */
package app.config;

import android.content.Context;

import app.util.PrefsHelper;

import org.json.JSONObject;

public class RealtimeScanSetting extends MmsSettings {

    private boolean enabled;

    public static void clearSettings(Context context) {
        PrefsHelper.putBoolean(context, "realtime_scan_enable", false);
    }

    public static boolean isRealtimeScanEnabled(Context context) {
        return PrefsHelper.getBoolean(context, "realtime_scan_enable", false);
    }

    public static RealtimeScanSetting fromJson(JSONObject json) {
        RealtimeScanSetting setting = new RealtimeScanSetting();
        // A missing or non-boolean status gives false.
        setting.enabled = json.optBoolean("status");
        return setting;
    }

    @Override
    public void saveSettings(Context context) {
        PrefsHelper.putBoolean(context, "realtime_scan_enable", enabled);
    }

    /**
     * Copies uuid and version from the superclass fields, plus the flag, into a new instance.
     */
    @Override
    public RealtimeScanSetting clone() {
        RealtimeScanSetting setting = new RealtimeScanSetting();
        setting.uuid = uuid;
        setting.enabled = enabled;
        setting.version = version;
        return setting;
    }
}
