/*
 * Persists the settings for failed password attempts (control type, display message, phone number,
 * URI, enabled flag, failures number and a local lock failed count) through PrefsHelper under
 * managed_password_failed_ keys. Each setting has a getter that takes a caller default and a
 * matching setter that writes the same key literal.
 */
package policy;

import android.content.Context;
import app.util.PrefsHelper;

public abstract class FailedPasswordPolicy {

    public static String getControlType(Context context, String def) {
        return PrefsHelper.getString(context, "managed_password_failed_control_type", def);
    }

    /**
     * The message and the phone number are stored as plain strings in whatever form the setter
     * received.
     */
    public static String getDisplayMessage(Context context, String def) {
        return PrefsHelper.getString(context, "managed_password_failed_display_message", def);
    }

    public static String getPhoneNumber(Context context, String def) {
        return PrefsHelper.getString(context, "managed_password_failed_phone_number", def);
    }

    public static boolean getFailedPasswordEnabled(Context context, boolean def) {
        return PrefsHelper.getBoolean(context, "managed_password_failed_enabled", def);
    }

    /**
     * FailuresParser.getFailuresNum reads a JSON field of the same name, with 0 as its default.
     */
    public static int getFailuresNum(Context context, int def) {
        return PrefsHelper.getInt(context, "managed_password_failed_failures_num", def);
    }

    /**
     * The local lock failed count has its own key, apart from the failures number, so updating one
     * leaves the other as it was.
     */
    public static int getLocalLockFailedCount(Context context, int def) {
        return PrefsHelper.getInt(context, "managed_password_failed_local_lock_failed_count", def);
    }

    public static String getUri(Context context, String def) {
        return PrefsHelper.getString(context, "managed_password_failed_uri", def);
    }

    public static void setControlType(Context context, String controlType) {
        PrefsHelper.putString(context, "managed_password_failed_control_type", controlType);
    }

    public static void setDisplayMessage(Context context, String displayMessage) {
        PrefsHelper.putString(context, "managed_password_failed_display_message", displayMessage);
    }

    public static void setPhoneNumber(Context context, String phoneNumber) {
        PrefsHelper.putString(context, "managed_password_failed_phone_number", phoneNumber);
    }

    public static void setFailedPasswordEnabled(Context context, boolean enabled) {
        PrefsHelper.putBoolean(context, "managed_password_failed_enabled", enabled);
    }

    public static void setFailuresNum(Context context, int failuresNum) {
        PrefsHelper.putInt(context, "managed_password_failed_failures_num", failuresNum);
    }

    /**
     * Overwrites the stored count. To increment it, read getLocalLockFailedCount, add one and
     * write the result back here, so 2 becomes 3.
     */
    public static void setLocalLockFailedCount(Context context, int localLockFailedCount) {
        PrefsHelper.putInt(context, "managed_password_failed_local_lock_failed_count", localLockFailedCount);
    }

    public static void setUri(Context context, String uri) {
        PrefsHelper.putString(context, "managed_password_failed_uri", uri);
    }
}
