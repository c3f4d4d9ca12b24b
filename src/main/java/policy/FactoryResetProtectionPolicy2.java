package policy;

import android.content.Context;

import app.prefs.SharedPreferences2;

/**
 * Uses SharedPreferences2 rather than PrefsHelper, and the getter casts its untyped result.
 */
public abstract class FactoryResetProtectionPolicy2 {

    private static final String MANAGED_FACTORY_RESET_PROTECTION_ACCOUNTS = "managed_factory_reset_protection_accounts";
    private static final String MANAGED_FACTORY_RESET_PROTECTION_ENABLED = "managed_factory_reset_protection_enabled";


    /**
     * 초기화 보호 활성화 여부 값을 반환한다.
     *
     * @param context Context
     * @param def     기본값
     * @return boolean
     */
    public static boolean isFactoryResetProtectionEnabled(Context context, boolean def) {
        // Unboxing cast: a null result throws NullPointerException, and a non-Boolean one throws
        // ClassCastException.
        return (boolean) SharedPreferences2.getPreference(context, MANAGED_FACTORY_RESET_PROTECTION_ENABLED, def);
    }


    /**
     * 초기화 보호 계정 설정값을 저장한다.
     *
     * @param context Context
     * @param value   저장할 값
     */
    public static void setFactoryResetProtectionAccounts(Context context, String value) {
        // Accounts are stored as one String, so any list encoding is the caller's.
        SharedPreferences2.putPreference(context, MANAGED_FACTORY_RESET_PROTECTION_ACCOUNTS, value);
    }


    /**
     * 초기화 보호 설정값을 저장한다.
     *
     * @param context Context
     * @param value   저장할 값
     */
    public static void setFactoryResetProtectionEnabled(Context context, boolean value) {
        SharedPreferences2.putPreference(context, MANAGED_FACTORY_RESET_PROTECTION_ENABLED, value);
    }
}
