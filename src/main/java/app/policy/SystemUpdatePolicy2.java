/*
 * Sets or clears the system update policy from a mode name, choosing the mechanism by the app's
 * role. A device owner refreshes home state and then sets a SystemUpdatePolicy; an app passing
 * hasDisableWifiPermission instead adds or removes the system update packages on the black/white
 * list; an organization-owned profile owner sets the policy directly. Mode names come from
 * PeriodMode and map to the private UpdatePolicyType enum.
 */
package app.policy;

import android.app.admin.SystemUpdatePolicy;
import android.content.Context;

import app.util.DeviceCapabilities;
import app.util.DeviceOwnerUtil;
import app.util.BluetoothAndAdminPolicies;
import app.util.HomeModeManager;
import app.util.Logger;

import policy.PeriodMode;

import java.util.List;

public class SystemUpdatePolicy2 extends AdminBase {
    /**
     * The package list comes from policy.SystemUpdatePolicy2, a class with the same simple name in
     * another package, and is added to or removed from the list in one call.
     */
    private void setPackagesSuspended(boolean doSuspend) {
        final List<String> updatePackageList = policy.SystemUpdatePolicy2.getSystemUpdatePackageList(context, "");
        String[] appList = updatePackageList.toArray(new String[updatePackageList.size()]);
        if (doSuspend) {
            BluetoothAndAdminPolicies.addToBlackWhiteList(context, appList);
        } else {
            BluetoothAndAdminPolicies.removeFromBlackWhiteList(context, appList);
        }
    }

    /**
     * Returns true as soon as the list path runs, without touching the update policy; returns
     * false for a caller that is neither device owner, list-capable nor an organization-owned
     * profile owner.
     */
    private boolean applySystemUpdatePolicy(UpdatePolicyType mode, boolean toEnable, int windowStart, int windowEnd) {
        try {
            if (DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
                HomeModeManager.refreshHomeState(context);
            } else if (BluetoothAndAdminPolicies.hasDisableWifiPermission(context)) {
                setPackagesSuspended(toEnable);
                return true;
            } else if (!DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
                return false;
            }

            SystemUpdatePolicy systemUpdatePolicy;
            // RESTRICT is accepted only for a device owner and maps to a null policy, so enabling
            // and disabling it both set null.
            if (mode == UpdatePolicyType.RESTRICT) {
                if (!DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
                    return false;
                }
                systemUpdatePolicy = null;
            } else if (mode == UpdatePolicyType.POSTPONE) {
                systemUpdatePolicy = SystemUpdatePolicy.createPostponeInstallPolicy();
            } else if (mode == UpdatePolicyType.AUTOMATIC) {
                systemUpdatePolicy = SystemUpdatePolicy.createAutomaticInstallPolicy();
            } else if (mode == UpdatePolicyType.WINDOWED) {
                // Window bounds are minutes from midnight; SystemUpdatePolicy rejects values
                // outside 0 to 1439 with IllegalArgumentException, which the catch turns into
                // false.
                systemUpdatePolicy = SystemUpdatePolicy.createWindowedInstallPolicy(windowStart, windowEnd);
            } else {
                return false;
            }
            // Disabling clears the policy whatever the mode.
            if (toEnable) {
                devicePolicyManager.setSystemUpdatePolicy(adminComponent, systemUpdatePolicy);
            } else {
                devicePolicyManager.setSystemUpdatePolicy(adminComponent, null);
            }
            return true;
        } catch (SecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    public void clearSystemUpdatePolicy() {
        if (DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
            HomeModeManager.refreshHomeState(context);
        } else if (BluetoothAndAdminPolicies.hasDisableWifiPermission(context)) {
            setPackagesSuspended(false);
        }
        // Clears the policy for a device owner on Marshmallow or later, or for an
        // organization-owned profile owner; a failure is logged, not thrown.
        if ((DeviceOwnerUtil.isCurrentAppDeviceOwner() && DeviceCapabilities.isMarshmallowOrLater()) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            try {
                devicePolicyManager.setSystemUpdatePolicy(adminComponent, null);
            } catch (SecurityException | IllegalArgumentException e) {
                Logger.errorWithTag("I3SystemUPdate", "disableSystemUpdatePolicy() - " + e.getMessage(), e);
            }
        }
    }

    /**
     * Unknown names return false, and updatePolicy must be non-null because equals is called on
     * it. Only the windowed mode passes startTime and endTime through.
     */
    public boolean setUpdatePolicyByName(String updatePolicy, boolean toEnable, int startTime, int endTime) {
        if (updatePolicy.equals(PeriodMode.restrict.name())) {
            return applySystemUpdatePolicy(UpdatePolicyType.RESTRICT, toEnable, 0, 0);
        } else if (updatePolicy.equals(PeriodMode.period.name())) {
            return applySystemUpdatePolicy(UpdatePolicyType.POSTPONE, toEnable, 0, 0);
        } else if (updatePolicy.equals(PeriodMode.auto.name())) {
            return applySystemUpdatePolicy(UpdatePolicyType.AUTOMATIC, toEnable, 0, 0);
        } else if (updatePolicy.equals(PeriodMode.windowed.name())) {
            return applySystemUpdatePolicy(UpdatePolicyType.WINDOWED, toEnable, startTime, endTime);
        } else {
            return false;
        }
    }

    private SystemUpdatePolicy2(Context context) {
        super(context);
    }

    public static SystemUpdatePolicy2 getInstance(Context context) {
        return new SystemUpdatePolicy2(context);
    }

    /**
     * Shorthand for modes without a window: start and end are both 0.
     */
    public boolean setUpdatePolicy(String mode, boolean toEnable) {
        return setUpdatePolicyByName(mode, toEnable, 0, 0);
    }

    private enum UpdatePolicyType {
        RESTRICT,
        AUTOMATIC,
        POSTPONE,
        WINDOWED
    }
}
