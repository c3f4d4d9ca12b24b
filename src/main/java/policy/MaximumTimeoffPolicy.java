/*
 * Stores the work maximum time-off settings through SharedPreferences2: an enabled switch, a
 * control type string and a whole number of hours. Values go in as typed objects, and the getters
 * cast them back. Each key must therefore keep the type its setter writes.
 */
package policy;

import android.content.Context;

import app.prefs.SharedPreferences2;

/**
 * 最大オフ時間設定のポリシーの定数及びメソッド
 *
 */
public abstract class MaximumTimeoffPolicy {
    /** 最大オフ時間設定を可能にするか否か */
    private static final String WORK_MAXIMUM_TIMEOFF_SETTING_ENABLED = "managed_work_maximum_timeoff_setting_enabled";
    /** 最大オフ時間(時間単位) */
    private static final String WORK_MAXIMUM_TIMEOFF_SETTING_HOURS = "managed_work_maximum_timeoff_setting_hours";
    /**
     * The control type string is written under this key.
     */
    private static final String WORK_MAXIMUM_TIMEOFF_SETTING_CONTROL_TYPE = "managed_work_maximum_timeoff_setting_control_type";

    public static boolean getMaximumTimeoffSettingEnabled(Context c, boolean defaultValue) {
        // Cast to Boolean, so the key must hold a boolean.
        return (Boolean) SharedPreferences2.getPreference(c, WORK_MAXIMUM_TIMEOFF_SETTING_ENABLED, defaultValue);
    }

    public static void setMaximumTimeoffSettingControlType(Context c, String workMaximumTimeoffSettingControlType) {
        SharedPreferences2.putPreference(c, WORK_MAXIMUM_TIMEOFF_SETTING_CONTROL_TYPE, workMaximumTimeoffSettingControlType);
    }

    public static void setMaximumTimeoffSettingEnabled(Context c, boolean enable) {
        SharedPreferences2.putPreference(c, WORK_MAXIMUM_TIMEOFF_SETTING_ENABLED, enable);
    }

    public static void setMaximumTimeoffSettingHours(Context c, int workMaximumTimeoffSettingHours) {
        // Stored as an int, so getMaximumTimeoffSettingHours can cast the value back to Integer.
        SharedPreferences2.putPreference(c, WORK_MAXIMUM_TIMEOFF_SETTING_HOURS, workMaximumTimeoffSettingHours);
    }

    public static int getMaximumTimeoffSettingHours(Context c) {
        // The default is 0 hours. A stored value of 8 returns 8, but a value stored as another
        // type fails the Integer cast.
        return (Integer) SharedPreferences2.getPreference(c, WORK_MAXIMUM_TIMEOFF_SETTING_HOURS, 0);
    }
}
