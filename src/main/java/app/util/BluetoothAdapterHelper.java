/*
 * Static wrappers around the default Bluetooth adapter that turn it on or off and report whether
 * it is present and enabled. Each method fetches the adapter again on every call and returns false
 * when the device has none.
 */
package app.util;

import android.bluetooth.BluetoothAdapter;

public abstract class BluetoothAdapterHelper {
    public static boolean setBluetoothEnabled(boolean enable){
        if (isBluetoothAvailable()) {
            BluetoothAdapter adapter = getAdapter();
            return enable ? adapter.enable() : adapter.disable();
        }
        return false;
    }
    public static boolean isBluetoothEnabled(){
        if (isBluetoothAvailable()){
            BluetoothAdapter adapter = getAdapter();
            return adapter.isEnabled();
        }
        return false;
    }

    public static BluetoothAdapter getAdapter(){
        return BluetoothAdapter.getDefaultAdapter();
    }

    public static boolean isBluetoothAvailable(){
        return getAdapter() != null;
    }
}
