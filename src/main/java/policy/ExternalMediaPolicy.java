/*
 * Persists the external storage restriction settings (an enabled switch, a control type and a URI)
 * through PrefsHelper. Each getter hands its key and the caller's default to PrefsHelper, and each
 * setter writes under the same key. The class keeps no state, so every call goes straight to
 * preferences.
 */
package policy;

import android.content.Context;

import app.util.PrefsHelper;

/**
 * storage(外部デバイス)を利用するポリシーの定数及びメソッド
 *
 */
public abstract class ExternalMediaPolicy {
    /** 外部デバイスを利用制限機能が ON/OFF */
    private static final String EXTERNAL_MEDIA_ENABLED = "managed_physical_external_media_enabled";
    /** 外部デバイスを利用制限機能の制限種別 */
    private static final String EXTERNAL_MEDIA_CONTROL_TYPE = "managed_physical_external_media_control_type";
    /** 外部デバイスを利用制限URI */
    private static final String EXTERNAL_MEDIA_URI = "managed_physical_external_media_uri";

    /**
     * The type string is returned as stored, with no check that it names a known restriction.
     */
    public static String getExternalMediaControlType(Context context, String defaultValue) {
        return PrefsHelper.getString(context, EXTERNAL_MEDIA_CONTROL_TYPE, defaultValue);
    }

    /**
     * The enabled switch is a boolean key, read separately from the type and URI.
     */
    public static boolean getExternalMediaEnabled(Context context, boolean defaultValue) {
        return PrefsHelper.getBoolean(context, EXTERNAL_MEDIA_ENABLED, defaultValue);
    }

    /**
     * The URI comes back as plain text and is not parsed.
     */
    public static String getExternalMediaUri(Context context, String defaultValue) {
        return PrefsHelper.getString(context, EXTERNAL_MEDIA_URI, defaultValue);
    }

    /**
     * Overwrites the stored type with the given text.
     */
    public static void setExternalMediaControlType(Context context, String externalMediaControlType) {
        PrefsHelper.putString(context, EXTERNAL_MEDIA_CONTROL_TYPE, externalMediaControlType);
    }

    /**
     * Overwrites the stored switch.
     */
    public static void setExternalMediaEnabled(Context context, boolean externalMediaEnabled) {
        PrefsHelper.putBoolean(context, EXTERNAL_MEDIA_ENABLED, externalMediaEnabled);
    }

    /**
     * Stores the URI string unchanged.
     */
    public static void setExternalMediaUri(Context context, String externalMediaUri) {
        PrefsHelper.putString(context, EXTERNAL_MEDIA_URI, externalMediaUri);
    }
}
