package policy;

import android.content.Context;

import app.util.PrefsHelper;

/**
 * Storage encryption settings kept through PrefsHelper under fixed keys. Changing a key string
 * orphans values already stored on the device.
 */
public abstract class StorageEncryptionPolicy2 {

    private static final String MANAGED_STORAGE_ENCRYPTION_CONTROL_TYPE = "managed_storage_encryption_control_type";
    private static final String MANAGED_STORAGE_ENCRYPTION_ENABLED = "managed_storage_encryption_enabled";
    private static final String MANAGED_STORAGE_ENCRYPTION_NECESSARY = "managed_storage_encryption_necessary";


    /**
     * 저장소 암호화 설정값을 가져온다.
     *
     * @param context Context
     * @param def 기본값
     * @return String
     */
    public static String getStorageEncryptionControlType(final Context context, String def) {
        return PrefsHelper.getString(context, MANAGED_STORAGE_ENCRYPTION_CONTROL_TYPE, def);
    }

    /**
     * 저장소 암호화 활성화 여부를 가져온다.
     *
     * @param context Context
     * @param def 기본값
     * @return boolean
     */
    public static boolean isStorageEncryptionEnabled(final Context context, boolean def) {
        return PrefsHelper.getBoolean(context, MANAGED_STORAGE_ENCRYPTION_ENABLED, def);
    }
    /**
     * Reads the separate "necessary" flag, which is independent of the enabled flag. def is handed
     * to PrefsHelper as the fallback.
     */
    public static boolean isStorageEncryptionNecessary(final Context context, boolean def) {
        return PrefsHelper.getBoolean(context, MANAGED_STORAGE_ENCRYPTION_NECESSARY, def);
    }

    /**
     * 저장소 암호화 설정값 저장
     *
     * @param context Context
     * @param value 저장할 값
     */
    public static void setStorageEncryptionControlType(final Context context, String value) {
        PrefsHelper.putString(context, MANAGED_STORAGE_ENCRYPTION_CONTROL_TYPE, value);
    }

    /**
     * 저장소 암호화 활성화 여부 저장
     *
     * @param context Context
     * @param value 저장할 값
     */
    public static void setStorageEncryptionEnabled(final Context context, boolean value) {
        PrefsHelper.putBoolean(context, MANAGED_STORAGE_ENCRYPTION_ENABLED, value);
    }

    /**
     * Writes only the "necessary" flag and leaves the enabled flag unchanged.
     */
    public static void setStorageEncryptionNecessary(final Context context, boolean value) {
        PrefsHelper.putBoolean(context, MANAGED_STORAGE_ENCRYPTION_NECESSARY, value);
    }
}
