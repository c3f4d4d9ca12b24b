/*
 * Stores SIM-change monitoring state in PrefsHelper: an enabled flag, a control type, a violation
 * flag and a URI. It also keeps carrier and phone-number values in "current" and "assigned" pairs.
 * Every getter returns the stored value or the caller's fallback, and every setter overwrites one
 * key. Earlier values are looked up by these key strings, so editing one leaves saved data under
 * the old key.
 */
package policy;

import android.content.Context;
import app.util.PrefsHelper;

public abstract class SimCardChangePolicy2 {

    /**
     * Enabled flag for SIM-change handling, read with the caller's fallback.
     */
    public static boolean isSimChangeEnabled(final Context context, final boolean defaultValue) {
        return PrefsHelper.getBoolean(context, "managed_sim_card_change_enabled", defaultValue);
    }

    public static void setSimChangeEnabled(final Context context, final boolean flag) {
        PrefsHelper.putBoolean(context, "managed_sim_card_change_enabled", flag);
    }

    /**
     * Control-type string, returned as stored; no enum is applied here.
     */
    public static String getSimControlType(final Context context, final String defaultValue) {
        return PrefsHelper.getString(context, "managed_sim_card_change_control_type", defaultValue);
    }

    public static void setSimControlType(final Context context, final String controlType) {
        PrefsHelper.putString(context, "managed_sim_card_change_control_type", controlType);
    }


    /**
     * The current and assigned carrier are kept under separate keys, so either can change without
     * touching the other.
     */
    public static String getSimCurrentCarrier(final Context context, final String defaultValue) {
        return PrefsHelper.getString(context, "managed_sim_card_change_current_carrier", defaultValue);
    }

    public static void setSimCurrentCarrier(final Context context, final String currentCarrier) {
        PrefsHelper.putString(context, "managed_sim_card_change_current_carrier", currentCarrier);
    }

    /**
     * The assigned keys are spelled "assined", and saved data is stored under that exact spelling.
     */
    public static String getSimAssignedCarrier(final Context context, final String defaultValue) {
        return PrefsHelper.getString(context, "managed_sim_card_change_assined_carrier", defaultValue);
    }

    public static void setSimAssignedCarrier(final Context context, final String assignCarrier) {
        PrefsHelper.putString(context, "managed_sim_card_change_assined_carrier", assignCarrier);
    }

    public static String getSimCurrentPhoneNumber(final Context context, final String defaultValue) {
        return PrefsHelper.getString(context, "managed_sim_card_change_current_phone_number", defaultValue);
    }

    public static void setSimCurrentPhoneNumber(final Context context, final String phoneNumber) {
        PrefsHelper.putString(context, "managed_sim_card_change_current_phone_number", phoneNumber);
    }

    public static String getSimAssignedPhoneNumber(final Context context, final String defaultValue) {
        return PrefsHelper.getString(context, "managed_sim_card_change_assined_phone_number", defaultValue);
    }

    public static void setSimAssignedPhoneNumber(final Context context, final String phoneNumber) {
        PrefsHelper.putString(context, "managed_sim_card_change_assined_phone_number", phoneNumber);
    }

    /**
     * Violation flag, read with the caller's fallback.
     */
    public static boolean isSimChangeViolation(final Context context, final boolean defaultValue) {
        return PrefsHelper.getBoolean(context, "managed_sim_card_change_violation", defaultValue);
    }

    public static void setSimChangeViolation(final Context context, final boolean violation) {
        PrefsHelper.putBoolean(context, "managed_sim_card_change_violation", violation);
    }

    /**
     * URI string, read with the caller's fallback.
     */
    public static String getSimChangeUri(final Context context, final String defaultValue) {
        return PrefsHelper.getString(context, "managed_sim_card_change_uri", defaultValue);
    }

    public static void setSimChangeUri(final Context context, final String uri) {
        PrefsHelper.putString(context, "managed_sim_card_change_uri", uri);
    }
}
