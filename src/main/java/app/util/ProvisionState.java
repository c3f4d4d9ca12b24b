/*
 * Answers whether the device has finished initial setup, and whether any active admin is a device
 * or profile owner. isSetupRequired combines the two: setup is required only when neither holds.
 */
package app.util;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

import java.util.List;

public abstract class ProvisionState {

    public static boolean isDeviceProvisioned(Context context) {
        // A missing setting reads as 0, so the device counts as not provisioned.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0) != 0;
    }

    public static boolean isSetupRequired(Context context) {
        return !ProvisionState.isDeviceProvisioned(context) && !ProvisionState.hasDeviceOrProfileOwner(context);
    }

    public static boolean hasDeviceOrProfileOwner(Context context) {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

        List<ComponentName> activeAdmins = devicePolicyManager.getActiveAdmins();
        // A null admin list means no owner; otherwise the first admin whose package owns the
        // device or a profile gives true.
        if (activeAdmins == null) {
            return false;
        }
        for (final ComponentName componentName : activeAdmins) {
            final String packageName = componentName.getPackageName();
            if (devicePolicyManager.isDeviceOwnerApp(packageName) || devicePolicyManager.isProfileOwnerApp(packageName)) {
                return true;
            }
        }
        return false;
    }
}
