// Stand-in for com.sonymobile.enterprise.DevicePolicies from the Sony Xperia Enterprise API, a
// vendor framework class that no Maven artifact serves. Only the members the app calls are here.
// Outside an Xperia device the API is not available, so every call refuses with a
// SecurityException.
package com.sonymobile.enterprise;

import android.content.ComponentName;
import android.content.Context;

public class DevicePolicies {
    public static final int BLUETOOTH_PERMISSION_ALLOW_ALL = 0;
    public static final int BLUETOOTH_PERMISSION_HANDSFREE_ONLY = 1;
    public static final int BLUETOOTH_PERMISSION_DISALLOW_ALL = 2;

    public static final int APPLICATION_LIST_BLACK = 1;

    public DevicePolicies(Context context) {
    }

    private static SecurityException unavailable() {
        return new SecurityException("Xperia Enterprise API is not available on this device");
    }

    public boolean isWifiDisabled(ComponentName admin) {
        throw unavailable();
    }

    public void setBluetoothPermission(ComponentName admin, int permission) {
        throw unavailable();
    }

    public boolean isSettingsDisabled(ComponentName admin) {
        throw unavailable();
    }

    public void setSettingsDisabled(ComponentName admin, boolean disabled) {
        throw unavailable();
    }

    public void setDeactivationDisabled(ComponentName admin, boolean disabled) {
        throw unavailable();
    }

    public void setMountingExternalStorageDisabled(ComponentName admin, boolean disabled) {
        throw unavailable();
    }

    public void addApplicationsToList(ComponentName admin, String[] packageNames, int listType) {
        throw unavailable();
    }

    public void removeApplicationsFromList(ComponentName admin, String[] packageNames, int listType) {
        throw unavailable();
    }

    public void releasePolicies(ComponentName admin) {
        throw unavailable();
    }
}
