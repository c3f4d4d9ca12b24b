/*
 * Persists the last-known-location settings through PrefsHelper under managed_last_known_location_
 * keys: an enabled flag, a URI, schedule values (fixed times, interval time, weekday cycle,
 * weekday fixed, interval time move) and notice values (start, end, interval). Times and weekday
 * settings are kept as strings, and only interval time move and notice interval are ints, so
 * callers parse the schedule strings themselves. Each getter passes its caller default to
 * PrefsHelper, and each setter writes the same key.
 */
package policy;

import android.content.Context;
import app.util.PrefsHelper;

public abstract class LastKnownLocationPolicy {

    public static boolean getLocationEnabled(Context context, boolean def) {
        return PrefsHelper.getBoolean(context, "managed_last_known_location_enabled", def);
    }

    /**
     * Fixed times are held as one string in whatever form the setter receives; this class does not
     * split it into individual times.
     */
    public static String getFixedTimes(Context context, String def) {
        return PrefsHelper.getString(context, "managed_last_known_location_fixed_times", def);
    }

    /**
     * Returns a String, unlike IntervalParser.getIntervalTime, which returns a long from JSON with
     * 60 as its default, so a caller moving that value here must convert it.
     */
    public static String getIntervalTime(Context context, String def) {
        return PrefsHelper.getString(context, "managed_last_known_location_interval_time", def);
    }

    /**
     * Stored as an int, unlike interval time, so it must be written with setIntervalTimeMove and
     * not setIntervalTime.
     */
    public static int getIntervalTimeMove(Context context, int def) {
        return PrefsHelper.getInt(context, "managed_last_known_location_interval_time_move", def);
    }

    public static String getIntervalWeekdayCycle(Context context, String def) {
        return PrefsHelper.getString(context, "managed_last_known_location_interval_weekday_cycle", def);
    }

    public static String getIntervalWeekdayFixed(Context context, String def) {
        return PrefsHelper.getString(context, "managed_last_known_location_interval_weekday_fixed", def);
    }

    /**
     * Notice start and end are strings, while the notice interval is an int under its own key.
     */
    public static String getNoticeEnd(Context context, String def) {
        return PrefsHelper.getString(context, "managed_last_known_location_notice_end", def);
    }

    public static int getNoticeInterval(Context context, int def) {
        return PrefsHelper.getInt(context, "managed_last_known_location_notice_interval", def);
    }

    public static String getNoticeStart(Context context, String def) {
        return PrefsHelper.getString(context, "managed_last_known_location_notice_start", def);
    }

    /**
     * The URI is stored as a string under a key separate from the uri keys of FailedPasswordPolicy
     * and OutgoingCallPolicy2.
     */
    public static String getUri(Context context, String def) {
        return PrefsHelper.getString(context, "managed_last_known_location_uri", def);
    }

    public static void setLocationEnabled(Context context, boolean enabled) {
        PrefsHelper.putBoolean(context, "managed_last_known_location_enabled", enabled);
    }

    public static void setFixedTimes(Context context, String fixedTimes) {
        PrefsHelper.putString(context, "managed_last_known_location_fixed_times", fixedTimes);
    }

    public static void setIntervalTime(Context context, String intervalTime) {
        PrefsHelper.putString(context, "managed_last_known_location_interval_time", intervalTime);
    }

    public static void setIntervalTimeMove(Context context, int intervalTimeMove) {
        PrefsHelper.putInt(context, "managed_last_known_location_interval_time_move", intervalTimeMove);
    }

    public static void setIntervalWeekdayCycle(Context context, String intervalWeekdayCycle) {
        PrefsHelper.putString(context, "managed_last_known_location_interval_weekday_cycle", intervalWeekdayCycle);
    }

    public static void setIntervalWeekdayFixed(Context context, String intervalWeekdayFixed) {
        PrefsHelper.putString(context, "managed_last_known_location_interval_weekday_fixed", intervalWeekdayFixed);
    }

    public static void setNoticeEnd(Context context, String noticeEnd) {
        PrefsHelper.putString(context, "managed_last_known_location_notice_end", noticeEnd);
    }

    public static void setNoticeInterval(Context context, int noticeInterval) {
        PrefsHelper.putInt(context, "managed_last_known_location_notice_interval", noticeInterval);
    }

    public static void setNoticeStart(Context context, String noticeStart) {
        PrefsHelper.putString(context, "managed_last_known_location_notice_start", noticeStart);
    }

    public static void setUri(Context context, String uri) {
        PrefsHelper.putString(context, "managed_last_known_location_uri", uri);
    }

}
