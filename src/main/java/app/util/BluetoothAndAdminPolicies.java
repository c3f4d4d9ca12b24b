package app.util;

import android.content.ComponentName;
import android.content.Context;

import com.sonymobile.enterprise.DevicePolicies;
import com.sonymobile.enterprise.SecureStorage;
import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;

/**
 * Policies applied through the Sony Xperia Enterprise API (Bluetooth permission, Settings app,
 * admin deactivation, external storage, application black list, SD card wipe). Every call does
 * nothing on devices where that API does not answer for this admin.
 */
public abstract class BluetoothAndAdminPolicies {
    private static final String TAG = "BluetoothAndAdminPolicies";

    private static ComponentName getAdmin(Context context) {
        return DeviceAdminEventReceiver.getComponentName(context);
    }

    /**
     * True on an Xperia device whose Enterprise API accepts this app's admin, probed with the
     * Wi-Fi policy read.
     */
    public static boolean hasDisableWifiPermission(Context context) {
        if (!DevicePolicyUtil.isAdminActive2(context)) {
            return false;
        }
        try {
            new DevicePolicies(context).isWifiDisabled(getAdmin(context));
            return true;
        } catch (RuntimeException | LinkageError e) {
            return false;
        }
    }

    /**
     * Limits Bluetooth to hands-free profiles (headset exception).
     */
    public static void restrictBluetoothToHandsfree(Context context) {
        setBluetoothPermission(context, DevicePolicies.BLUETOOTH_PERMISSION_HANDSFREE_ONLY);
    }

    /**
     * Applies the Bluetooth restriction without exceptions: no Bluetooth use at all.
     */
    public static void disallowBluetoothPermission(Context context) {
        setBluetoothPermission(context, DevicePolicies.BLUETOOTH_PERMISSION_DISALLOW_ALL);
    }

    /**
     * Lifts the Bluetooth restriction.
     */
    public static void resetBluetoothPermission(Context context) {
        setBluetoothPermission(context, DevicePolicies.BLUETOOTH_PERMISSION_ALLOW_ALL);
    }

    private static void setBluetoothPermission(Context context, int permission) {
        if (!hasDisableWifiPermission(context)) {
            return;
        }
        try {
            new DevicePolicies(context).setBluetoothPermission(getAdmin(context), permission);
        } catch (RuntimeException e) {
            Logger.errorWithTag(TAG, "setBluetoothPermission", e);
        }
    }

    public static void setSettingsDisabled2(Context context, boolean disabled) {
        if (!hasDisableWifiPermission(context)) {
            return;
        }
        try {
            new DevicePolicies(context).setSettingsDisabled(getAdmin(context), disabled);
        } catch (RuntimeException e) {
            Logger.errorWithTag(TAG, "setSettingsDisabled", e);
        }
    }

    /**
     * False where the API does not answer.
     */
    public static boolean isSettingsDisabled2(Context context) {
        if (!hasDisableWifiPermission(context)) {
            return false;
        }
        try {
            return new DevicePolicies(context).isSettingsDisabled(getAdmin(context));
        } catch (RuntimeException e) {
            Logger.errorWithTag(TAG, "isSettingsDisabled", e);
            return false;
        }
    }

    /**
     * Blocks (or allows) deactivating this device admin in Settings.
     */
    public static void setDeactivationDisabled2(Context context, boolean disabled) {
        if (!hasDisableWifiPermission(context)) {
            return;
        }
        try {
            new DevicePolicies(context).setDeactivationDisabled(getAdmin(context), disabled);
        } catch (RuntimeException e) {
            Logger.errorWithTag(TAG, "setDeactivationDisabled", e);
        }
    }

    public static void setMountingExternalStorageDisabled(Context context, boolean disabled) {
        if (!hasDisableWifiPermission(context)) {
            return;
        }
        try {
            new DevicePolicies(context).setMountingExternalStorageDisabled(getAdmin(context), disabled);
        } catch (RuntimeException e) {
            Logger.errorWithTag(TAG, "setMountingExternalStorageDisabled", e);
        }
    }

    /**
     * Puts the packages on the black list, which keeps them from running.
     */
    public static void addToBlackWhiteList(Context context, String[] packageNames) {
        if (!hasDisableWifiPermission(context)) {
            return;
        }
        try {
            new DevicePolicies(context).addApplicationsToList(getAdmin(context), packageNames,
                    DevicePolicies.APPLICATION_LIST_BLACK);
        } catch (RuntimeException e) {
            Logger.errorWithTag(TAG, "addApplicationsToList", e);
        }
    }

    public static void removeFromBlackWhiteList(Context context, String[] packageNames) {
        if (!hasDisableWifiPermission(context)) {
            return;
        }
        try {
            new DevicePolicies(context).removeApplicationsFromList(getAdmin(context), packageNames,
                    DevicePolicies.APPLICATION_LIST_BLACK);
        } catch (RuntimeException e) {
            Logger.errorWithTag(TAG, "removeApplicationsFromList", e);
        }
    }

    public static void wipeExternalSdCard2(Context context) {
        if (!hasDisableWifiPermission(context)) {
            return;
        }
        try {
            new SecureStorage(context).wipeExternalSdCard(getAdmin(context));
        } catch (RuntimeException e) {
            Logger.errorWithTag(TAG, "wipeExternalSdCard", e);
        }
    }

    /**
     * Releases every policy this admin set through the API.
     */
    public static void releaseDevicePolicies(Context context) {
        if (!hasDisableWifiPermission(context)) {
            return;
        }
        try {
            new DevicePolicies(context).releasePolicies(getAdmin(context));
        } catch (RuntimeException e) {
            Logger.errorWithTag(TAG, "releasePolicies", e);
        }
    }
}
