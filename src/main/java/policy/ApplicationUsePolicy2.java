/*
 * Reads and writes the application use restriction settings as preferences through PrefsHelper.
 * Each setting uses its own private key. Getters pass the caller's default straight to
 * PrefsHelper, and setters write under the same key. The class holds no state and checks no
 * values, so a getter and its setter stay matched only by sharing a key constant.
 */
package policy;

import android.content.Context;

import app.util.PrefsHelper;

/**
 * アプリの利用を制限するポリシーの定数及びメソッド
 *
 */
public abstract class ApplicationUsePolicy2 {
    /** アプリの利用制限機能の ON/OFF */
    private static final String APPLICATION_USE_ENABLED = "managed_application_use_enabled";
    /** アプリの利用制限のチェック設定 */
    private static final String APPLICATION_USE_CHECK = "managed_application_use_check";
    /** アプリの利用制限種別を選択用の文字列 */
    private static final String APPLICATION_USE_CONTROL_TYPE = "managed_application_use_control_type";
    /** アプリの利用制限対象の識別子の「ブラックリスト」 */
    private static final String APPLICATION_USE_IDENTIFIER_BLACKLIST = "managed_application_use_identifier_blacklist";
    /** アプリの利用制限対象の識別子の「ホワイトリスト」 */
    private static final String APPLICATION_USE_IDENTIFIER_WHITELIST = "managed_application_use_identifier_whitelist";
    /** アプリの利用制限URI */
    private static final String APPLICATION_USE_URI = "managed_application_use_uri";

    /**
     * The check setting has its own key, separate from the enabled switch, so each can be true
     * while the other is false.
     */
    public static boolean getApplicationUseCheck(Context c, boolean defaultValue) {
        return PrefsHelper.getBoolean(c, APPLICATION_USE_CHECK, defaultValue);
    }

    /**
     * The control type is read as free text, with no check that it names a known type.
     */
    public static String getApplicationUseControlType(Context c, String defaultValue) {
        return PrefsHelper.getString(c, APPLICATION_USE_CONTROL_TYPE, defaultValue);
    }

    /**
     * The caller's default is what PrefsHelper is given for this switch.
     */
    public static boolean getApplicationUseEnabled(Context c, boolean defaultValue) {
        return PrefsHelper.getBoolean(c, APPLICATION_USE_ENABLED, defaultValue);
    }

    /**
     * The blacklist is kept as a single string. Splitting it into identifiers is left to callers.
     */
    public static String getApplicationUseIdentifierBlacklist(Context c, String defaultValue) {
        return PrefsHelper.getString(c, APPLICATION_USE_IDENTIFIER_BLACKLIST, defaultValue);
    }

    /**
     * The whitelist has its own key, so reading or writing it never touches the blacklist.
     */
    public static String getApplicationUseIdentifierWhitelist(Context c, String defaultValue) {
        return PrefsHelper.getString(c, APPLICATION_USE_IDENTIFIER_WHITELIST, defaultValue);
    }

    /**
     * The URI string is returned as stored, without parsing.
     */
    public static String getApplicationUseUri(Context c, String defaultValue) {
        return PrefsHelper.getString(c, APPLICATION_USE_URI, defaultValue);
    }

    /**
     * Overwrites any stored check value.
     */
    public static void setApplicationUseCheck(Context c, boolean enable) {
        PrefsHelper.putBoolean(c, APPLICATION_USE_CHECK, enable);
    }

    /**
     * Stores the type string exactly as given.
     */
    public static void setApplicationUseControlType(Context c, String controlTypeValue) {
        PrefsHelper.putString(c, APPLICATION_USE_CONTROL_TYPE, controlTypeValue);
    }

    public static void setApplicationUseEnabled(Context c, boolean enabled) {
        PrefsHelper.putBoolean(c, APPLICATION_USE_ENABLED, enabled);
    }

    /**
     * Replaces the whole blacklist string rather than adding to it.
     */
    public static void setApplicationUseIdentifierBlacklist(Context c, String identifierBlacklist) {
        PrefsHelper.putString(c, APPLICATION_USE_IDENTIFIER_BLACKLIST, identifierBlacklist);
    }

    /**
     * Replaces the whole whitelist string, in the same way as the blacklist setter.
     */
    public static void setApplicationUseIdentifierWhitelist(Context c, String identifierWhitelist) {
        PrefsHelper.putString(c, APPLICATION_USE_IDENTIFIER_WHITELIST, identifierWhitelist);
    }

    /**
     * Stores the URI text unchanged.
     */
    public static void setApplicationUseUri(Context c, String uri) {
        PrefsHelper.putString(c, APPLICATION_USE_URI, uri);
    }
}
