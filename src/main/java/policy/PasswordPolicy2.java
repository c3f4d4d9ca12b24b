/*
 * Stores the password policy settings: minimum character counts by kind, lock time, weak-auth
 * timeout, complexity, control type, several flags and a URI. Most values go through PrefsHelper,
 * but complexity is written and read through SharedPreferences2, so setComplexity and
 * getComplexity must keep using that same store. Most getters take a caller default, but
 * getWeakAuthTimeout and getComplexity fix theirs at 0. Keys use the managed_password_ prefix,
 * except the notify-update flag and the URI, which use mng_password_.
 */
package policy;

import android.content.Context;
import app.prefs.SharedPreferences2;
import app.util.PrefsHelper;

public abstract class PasswordPolicy2 {

    /**
     * Writes mng_password_notify_update_password, the same key getNotifyUpdatePassword reads, so
     * the mng_ prefix must be kept in both places.
     */
    public static void setNotifyUpdatePassword(Context context, boolean enabled) {
        PrefsHelper.putBoolean(context, "mng_password_notify_update_password", enabled);
    }

    public static void setPasswordUri(Context context, String passwordUri) {
        PrefsHelper.putString(context, "mng_password_uri", passwordUri);
    }

    /**
     * Stored as an int; getWeakAuthTimeout reads it back with a fixed default of 0 instead of one
     * from the caller.
     */
    public static void setWeakAuthTimeout(Context context, int weakAuthTimeout) {
        PrefsHelper.putInt(context, "managed_password_weak_auth_timeout", weakAuthTimeout);
    }

    /**
     * The key literal here must stay identical to the one in getViolationStatus, or reads will
     * miss the stored value.
     */
    public static void setViolationStatus(Context context, boolean violationStatus) {
        PrefsHelper.putBoolean(context, "managed_password_vilation_status", violationStatus);
    }

    /**
     * Each minimum count has its own int key, so setting one, for example min letters to 4, leaves
     * min upper case as it was.
     */
    public static int getMinLetters(Context context, int def) {
        return PrefsHelper.getInt(context, "managed_password_min_letters", def);
    }

    public static String getControlType(Context context, String def) {
        return PrefsHelper.getString(context, "managed_password_control_type", def);
    }
    
    public static boolean getPasswordEnabled(Context context, boolean def) {
        return PrefsHelper.getBoolean(context, "managed_password_enabled", def);
    }
    
    public static boolean getExpiredNotifyToWork(Context context, boolean def) {
        return PrefsHelper.getBoolean(context, "managed_password_expired_notify_to_work", def);
    }
    
    /**
     * Lock time is an int with no unit in this class, and the setter stores whatever number it is
     * given.
     */
    public static int getLockTime(Context context, int def) {
        return PrefsHelper.getInt(context, "managed_password_lock_time", def);
    }
    
    public static int getMinLowerCase(Context context, int def) {
        return PrefsHelper.getInt(context, "managed_password_min_lower_case", def);
    }

    public static int getMinNonLetter(Context context, int def) {
        return PrefsHelper.getInt(context, "managed_password_min_non_letter", def);
    }

    public static int getMinNumeric(Context context, int def) {
        return PrefsHelper.getInt(context, "managed_password_min_numeric", def);
    }

    public static int getMinSymbols(Context context, int def) {
        return PrefsHelper.getInt(context, "managed_password_min_symbols", def);
    }

    public static int getMinUpperCase(Context context, int def) {
        return PrefsHelper.getInt(context, "managed_password_min_upper_case", def);
    }

    public static boolean getNotifyUpdatePassword(Context context, boolean def) {
        return PrefsHelper.getBoolean(context, "mng_password_notify_update_password", def);
    }

    public static String getPasswordUri(Context context, String def) {
        return PrefsHelper.getString(context, "mng_password_uri", def);
    }

    /**
     * There is no default parameter: 0 is always passed to PrefsHelper as the default.
     */
    public static int getWeakAuthTimeout(Context context) {
        return PrefsHelper.getInt(context, "managed_password_weak_auth_timeout", 0);
    }

    public static boolean getViolationStatus(Context context, boolean def) {
        return PrefsHelper.getBoolean(context, "managed_password_vilation_status", def);
    }

    /**
     * Goes through SharedPreferences2 with the int autoboxed to Integer, which getComplexity later
     * casts back.
     */
    public static void setComplexity(Context context, int complexity) {
        SharedPreferences2.putPreference(context, "managed_password_complexity", complexity);
    }
    
    public static void setControlType(Context context, String controlType) {
        PrefsHelper.putString(context, "managed_password_control_type", controlType);
    }

    public static void setPasswordEnabled(Context context, boolean passwordEnabled) {
        PrefsHelper.putBoolean(context, "managed_password_enabled", passwordEnabled);
    }

    public static void setExpiredNotifyToWork(Context context, boolean expiredNotifyToWork) {
        PrefsHelper.putBoolean(context, "managed_password_expired_notify_to_work", expiredNotifyToWork);
    }

    public static void setLockTime(Context context, int lockTime) {
        PrefsHelper.putInt(context, "managed_password_lock_time", lockTime);
    }

    public static void setMinLetters(Context context, int minLetters) {
        PrefsHelper.putInt(context, "managed_password_min_letters", minLetters);
    }

    public static void setMinLowerCase(Context context, int minLowerCase) {
        PrefsHelper.putInt(context, "managed_password_min_lower_case", minLowerCase);
    }

    public static void setMinNonLetter(Context context, int minNonLetter) {
        PrefsHelper.putInt(context, "managed_password_min_non_letter", minNonLetter);
    }

    public static void setMinNumeric(Context context, int minNumeric) {
        PrefsHelper.putInt(context, "managed_password_min_numeric", minNumeric);
    }

    public static void setMinSymbols(Context context, int minSymbols) {
        PrefsHelper.putInt(context, "managed_password_min_symbols", minSymbols);
    }

    public static void setMinUpperCase(Context context, int minUpperCase) {
        PrefsHelper.putInt(context, "managed_password_min_upper_case", minUpperCase);
    }

    /**
     * The value is cast to Integer and unboxed, so the key must hold an Integer, and a value of
     * another type raises ClassCastException. The default 0 is boxed before the call.
     */
    public static int getComplexity(Context context) {
        return (Integer) SharedPreferences2.getPreference(context, "managed_password_complexity", 0);
    }
}
