/*
 * Stores the Bluetooth restriction settings as preferences through PrefsHelper: an enabled switch
 * plus string values for the control type, the exceptions and a URI. Each getter passes its key
 * and the caller's default to PrefsHelper, and each setter writes under the same private key.
 * Reads and writes stay matched only by sharing these constants.
 */
package policy;

import android.content.Context;

import app.util.PrefsHelper;

/**
 * 近距離無線通信機能サービスの定数及びメソッド
 *
 */
public abstract class BluetoothPolicy2 {
    /** 近距離無線通信機能(全般) */
    private static final String BLUETOOTH_ENABLED = "managed_bluetooth_enabled";
    /** Bluetooth制限の例外 */
    private static final String BLUETOOTH_EXCEPTIONS = "managed_bluetooth_exceptions";
    /** Bluetoothの制限種別 */
    private static final String BLUETOOTH_CONTROL_TYPE = "managed_bluetooth_control_type";
    /** Bluetoothの制限URI */
    private static final String BLUETOOTH_URI = "managed_bluetooth_uri";

    /**
     * The type string comes back as stored, with no check against allowed values.
     */
    public static String getBluetoothControlType(Context c, String defaultValue) {
        return PrefsHelper.getString(c, BLUETOOTH_CONTROL_TYPE, defaultValue);
    }

    public static boolean getBluetoothEnabled(Context c, boolean defaultValue) {
        return PrefsHelper.getBoolean(c, BLUETOOTH_ENABLED, defaultValue);
    }

    /**
     * The exceptions are kept as one string. How entries are separated is not decided here.
     */
    public static String getBluetoothExceptions(Context c, String defaultValue) {
        return PrefsHelper.getString(c, BLUETOOTH_EXCEPTIONS, defaultValue);
    }

    public static String getBluetoothUri(Context c, String defaultValue) {
        return PrefsHelper.getString(c, BLUETOOTH_URI, defaultValue);
    }

    /**
     * Overwrites the stored type with the given text.
     */
    public static void setBluetoothControlType(Context c, String bluetoothControlType) {
        PrefsHelper.putString(c, BLUETOOTH_CONTROL_TYPE, bluetoothControlType);
    }

    public static void setBluetoothEnabled(Context c, boolean enable) {
        PrefsHelper.putBoolean(c, BLUETOOTH_ENABLED, enable);
    }

    /**
     * Replaces the whole exceptions string in one write.
     */
    public static void setBluetoothExceptions(Context c, String bluetoothExceptions) {
        PrefsHelper.putString(c, BLUETOOTH_EXCEPTIONS, bluetoothExceptions);
    }

    public static void setBluetoothUri(Context c, String bluetoothUri) {
        PrefsHelper.putString(c, BLUETOOTH_URI, bluetoothUri);
    }
}
