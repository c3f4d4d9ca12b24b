/*
 * Reads and writes the managed Google Play account switch through PrefsHelper under one key.
 */
package policy;

import android.content.Context;

import app.util.PrefsHelper;

/**
 * 管理対象Google Playアカウントのポリシーの定数及びメソッド
 *
 */
public abstract class WorkGooglePlayAccountPolicy {
    /** 管理対象Google Playアカウントの ON/OFF */
    private static final String WORK_GOOGLE_PLAY_MANAGED_ACCOUNT_ENABLED = "managed_work_google_play_managed_account_enabled";

    /**
     * The caller's default is passed to PrefsHelper unchanged.
     */
    public static boolean getWorkGooglePlayManagedAccountEnabled(Context c, boolean defaultValue) {
        return PrefsHelper.getBoolean(c, WORK_GOOGLE_PLAY_MANAGED_ACCOUNT_ENABLED, defaultValue);
    }

    /**
     * Overwrites the stored switch value.
     */
    public static void setWorkGooglePlayManagedAccountEnabled(Context c, boolean enable) {
        PrefsHelper.putBoolean(c, WORK_GOOGLE_PLAY_MANAGED_ACCOUNT_ENABLED, enable);
    }
}
