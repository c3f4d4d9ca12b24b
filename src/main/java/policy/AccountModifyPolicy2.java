/*
 * Reads, writes and removes three stored account-modify settings (an enabled flag, a control-type
 * string and a restricted-accounts string) through PrefsHelper, each under a fixed key. Every
 * getter, setter and clear method for one setting repeats the same key literal, so a key must be
 * changed in all of them together.
 */
package policy;

import android.content.Context;
import app.util.PrefsHelper;

public abstract class AccountModifyPolicy2 {
    
    // Checks whether the enabled flag has been stored at all, not its value.
    public static boolean isAccountModifyEnabled(Context context) {
        return PrefsHelper.hasKey(context, "managed_account_modify_enabled");
    }

    /**
     * An empty string is passed as the default, while getControlTypeOr forwards the caller's
     * default instead; both read the same key.
     */
    public static String getControlType(Context context) {
        return PrefsHelper.getString(context, "managed_account_modify_control_type", "");
    }

    public static String getControlTypeOr(Context context, String def) {
        return PrefsHelper.getString(context, "managed_account_modify_control_type", def);
    }

    /**
     * Reads the stored boolean itself, whereas isAccountModifyEnabled only asks PrefsHelper.hasKey
     * about the same key.
     */
    public static boolean getAccountModifyEnabledOr(Context context, boolean def) {
        return PrefsHelper.getBoolean(context, "managed_account_modify_enabled", def);
    }

    public static String getRestrictedAccounts(Context context) {
        return PrefsHelper.getString(context, "managed_account_modify_restricted_accounts", "");
    }

    public static String getRestrictedAccountsOr(Context context, String def) {
        return PrefsHelper.getString(context, "managed_account_modify_restricted_accounts", def);
    }

    /**
     * Each clear method removes exactly one key, so clearing all three settings takes all three
     * calls.
     */
    public static void clearAccountModifyEnabled(Context context) {
        PrefsHelper.removeKey(context, "managed_account_modify_enabled");
    }

    public static void clearControlType(Context context) {
        PrefsHelper.removeKey(context, "managed_account_modify_control_type");
    }

    public static void clearRestrictedAccounts(Context context) {
        PrefsHelper.removeKey(context, "managed_account_modify_restricted_accounts");
    }

    public static void setControlType(Context context, String controlType) {
        PrefsHelper.putString(context, "managed_account_modify_control_type", controlType);
    }

    public static void setAccountModifyEnabled(Context context, boolean accountModifyEnabled) {
        PrefsHelper.putBoolean(context, "managed_account_modify_enabled", accountModifyEnabled);
    }

    public static void setRestrictedAccounts(Context context, String restrictedAccounts) {
        PrefsHelper.putString(context, "managed_account_modify_restricted_accounts", restrictedAccounts);
    }
}
