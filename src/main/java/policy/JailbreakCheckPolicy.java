package policy;

import android.content.Context;

import app.util.PrefsHelper;

/**
 * Root and jailbreak check settings under three fixed keys. The key strings are persisted, so
 * renaming one orphans stored values.
 */
public abstract class JailbreakCheckPolicy {

    private static final String MANAGED_JAILBREAK_CHECK_CONTROL_TYPE = "managed_jailbreak_check_control_type";
    private static final String MANAGED_JAILBREAK_CHECK_ENABLED = "managed_jailbreak_check_enabled";
    private static final String MANAGED_JAILBREAK_CHECK_URI = "managed_jailbreak_check_uri";

    /**
     * 루팅 / 탈옥 단말 제한 - 제어타입 설정값을 반환
     *
     * @param context Context
     * @param def     기본값
     * @return String
     */
    public static String getJailbreakCheckControlType(Context context, String def) {
        return PrefsHelper.getString(context, MANAGED_JAILBREAK_CHECK_CONTROL_TYPE, def);
    }

    /**
     * 루팅 / 탈옥 단말 제한 - Enable값을 반환
     *
     * @param context Context
     * @param def     기본값
     * @return boolean
     */
    public static boolean isJailbreakCheckEnabled(Context context, boolean def) {
        // def is handed to PrefsHelper as the fallback when the flag is unset.
        return PrefsHelper.getBoolean(context, MANAGED_JAILBREAK_CHECK_ENABLED, def);
    }

    /**
     * 루팅 / 탈옥 단말 제한 - URI값을 반환
     *
     * @param context Context
     * @param def     기본값
     * @return String
     */
    public static String getJailbreakCheckUri(Context context, String def) {
        return PrefsHelper.getString(context, MANAGED_JAILBREAK_CHECK_URI, def);
    }

    /**
     * 루팅 / 탈옥 단말 제한 - Enable 설정값을 저장
     *
     * @param context Context
     * @param value   저장할 값
     */
    public static void setJailbreakCheckEnabled(Context context, boolean value) {
        PrefsHelper.putBoolean(context, MANAGED_JAILBREAK_CHECK_ENABLED, value);
    }

    /**
     * 루팅 / 탈옥 단말 제한 - URI 설정값을 저장
     *
     * @param context Context
     * @param value   저장할 값
     */
    public static void setJailbreakCheckUri(Context context, String value) {
        // Writes the same key that getJailbreakCheckUri reads.
        PrefsHelper.putString(context, MANAGED_JAILBREAK_CHECK_URI, value);
    }
}
