package policy;

import android.content.Context;

import app.prefs.SharedPreferences2;

/**
 * Static accessors for attestation settings. The key strings are what gets persisted, so renaming
 * one leaves values already stored unread.
 */
public abstract class AttestationPolicy {

    private static final String MANAGED_DEVICE_ATTESTATION_CONTROL_TYPE = "managed_device_attestation_control_type";
    private static final String MANAGED_DEVICE_ATTESTATION_ENABLED = "managed_device_attestation_enabled";
    private static final String MANAGED_DEVICE_ATTESTATION_URI = "managed_device_attestation_uri";

    /**
     * 증명 제어 설정값을 반환한다.
     *
     * @param context Context
     * @param def     기본값
     * @return String
     */
    public static String getAttestationControlType(final Context context, String def) {
        // The untyped result is cast, so a value stored under this key as another type throws
        // ClassCastException.
        return (String) SharedPreferences2.getPreference(context, MANAGED_DEVICE_ATTESTATION_CONTROL_TYPE, def);
    }

    /**
     * 증명 설정값을 반환한다.
     *
     * @param context Context
     * @param def     기본값
     * @return boolean
     */
    public static boolean isAttestationEnabled(final Context context, boolean def) {
        // Unboxing cast: a non-Boolean stored value throws ClassCastException, and a null result
        // throws NullPointerException.
        return (boolean) SharedPreferences2.getPreference(context, MANAGED_DEVICE_ATTESTATION_ENABLED, def);
    }

    /**
     * 증명 URI값을 반환한다.
     *
     * @param context Context
     * @param def     기본값
     * @return String
     */
    public static String getAttestationUri(final Context context, String def) {
        return (String) SharedPreferences2.getPreference(context, MANAGED_DEVICE_ATTESTATION_URI, def);
    }

    /**
     * 증명 제어 설정값을 저장한다.
     *
     * @param context Context
     * @param value   저장할 값
     */
    public static void setAttestationControlType(final Context context, String value) {
        // Keep this key stored as a String so the cast in the getter holds.
        SharedPreferences2.putPreference(context, MANAGED_DEVICE_ATTESTATION_CONTROL_TYPE, value);
    }

    /**
     * 증명 설정값을 저장한다.
     *
     * @param context Context
     * @param value   저장할 값
     */
    public static void setAttestationEnabled(final Context context, boolean value) {
        SharedPreferences2.putPreference(context, MANAGED_DEVICE_ATTESTATION_ENABLED, value);
    }

    /**
     * 증명 URI값을 저장한다.
     *
     * @param context Context
     * @param value   저장할 값
     */
    public static void setAttestationUri(final Context context, String value) {
        SharedPreferences2.putPreference(context, MANAGED_DEVICE_ATTESTATION_URI, value);
    }
}
