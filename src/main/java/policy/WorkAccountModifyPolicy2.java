/*
 * Manages work-account-modify policy in PrefsHelper: a control type, an enabled flag and a
 * restricted-accounts string, each with a setter, getters and a clear method that calls removeKey
 * on its key. The one-argument getters use "" as the default, and containsWorkAccountModifyEnabled
 * asks PrefsHelper.hasKey about the flag's key instead of reading its value.
 */
package policy;

import android.content.Context;

import app.util.PrefsHelper;

public abstract class WorkAccountModifyPolicy2{

    private static final String MANAGED_WORK_ACCOUNT_MODIFY_CONTROL_TYPE = "managed_work_account_modify_control_type";
    private static final String MANAGED_WORK_ACCOUNT_MODIFY_ENABLED = "managed_work_account_modify_enabled";
    private static final String MANAGED_WORK_ACCOUNT_MODIFY_RESTRICTED_ACCOUNTS = "managed_work_account_modify_restricted_accounts";

	/**
	 * Checks the same key that setWorkAccountModifyEnabled writes and
	 * clearWorkAccountModifyEnabled removes.
	 */
	public static boolean containsWorkAccountModifyEnabled(Context context) {
		return PrefsHelper.hasKey(context, MANAGED_WORK_ACCOUNT_MODIFY_ENABLED);
	}

	/**
	 * Same key as the two-argument overload, with "" as the default.
	 */
	public static String getWorkAccountModifyControlType(Context context) {
		return PrefsHelper.getString(context, MANAGED_WORK_ACCOUNT_MODIFY_CONTROL_TYPE, "");
	}

	public static String getWorkAccountModifyControlType(Context context, String def) {
		return PrefsHelper.getString(context, MANAGED_WORK_ACCOUNT_MODIFY_CONTROL_TYPE, def);
	}

	public static boolean isWorkAccountModifyEnabled(Context context, boolean def) {
		return PrefsHelper.getBoolean(context, MANAGED_WORK_ACCOUNT_MODIFY_ENABLED, def);
	}

	/**
	 * Restricted accounts are one String; any list format inside it is left to callers.
	 */
	public static String getWorkAccountModifyRestrictedAccounts(Context context) {
		return PrefsHelper.getString(context, MANAGED_WORK_ACCOUNT_MODIFY_RESTRICTED_ACCOUNTS, "");
	}

	public static String getWorkAccountModifyRestrictedAccounts(Context context, String def) {
		return PrefsHelper.getString(context, MANAGED_WORK_ACCOUNT_MODIFY_RESTRICTED_ACCOUNTS, def);
	}

	public static void clearWorkAccountModifyControlType(Context context) {
		PrefsHelper.removeKey(context, MANAGED_WORK_ACCOUNT_MODIFY_CONTROL_TYPE);
	}

	/**
	 * Removes the key rather than storing false; the other two keys are untouched.
	 */
	public static void clearWorkAccountModifyEnabled(Context context) {
		PrefsHelper.removeKey(context, MANAGED_WORK_ACCOUNT_MODIFY_ENABLED);
	}

	public static void clearWorkAccountModifyRestrictedAccounts(Context context) {
		PrefsHelper.removeKey(context, MANAGED_WORK_ACCOUNT_MODIFY_RESTRICTED_ACCOUNTS);
	}

	public static void setWorkAccountModifyControlType(Context context, String value) {
		PrefsHelper.putString(context, MANAGED_WORK_ACCOUNT_MODIFY_CONTROL_TYPE, value);
	}

	/**
	 * Writes the flag under the same key that containsWorkAccountModifyEnabled checks.
	 */
	public static void setWorkAccountModifyEnabled(Context context, boolean value) {
		PrefsHelper.putBoolean(context, MANAGED_WORK_ACCOUNT_MODIFY_ENABLED, value);
	}

	public static void setWorkAccountModifyRestrictedAccounts(Context context, String value) {
		PrefsHelper.putString(context, MANAGED_WORK_ACCOUNT_MODIFY_RESTRICTED_ACCOUNTS, value);
	}
}
