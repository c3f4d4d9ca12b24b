/*
 * Adds and clears user restrictions for the admin inherited from AdminBase, either on the caller's
 * own user or on the parent profile. The own-user methods act only when the device is managed and
 * report through their boolean whether they did; the parent methods act only from a managed
 * profile on Nougat or later, and otherwise do nothing without any signal.
 */
package app.policy;

import android.content.Context;

import app.util.DeviceCapabilities;
import app.util.DeviceOwnerUtil;

public class UserRestrictionPolicy extends AdminBase {
    public boolean addUserRestriction2(String policy) {
        if (DeviceOwnerUtil.isDeviceManaged(context)) {
            devicePolicyManager.addUserRestriction(adminComponent, policy);
            return true;
        } else {
            return false;
        }
    }

    public void addParentUserRestriction(String policy) {
        if (DeviceOwnerUtil.isManagedProfile(context) && DeviceCapabilities.isNougatOrLater()) {
            devicePolicyManager.getParentProfileInstance(adminComponent).addUserRestriction(adminComponent, policy);
        }
    }


    public boolean clearUserRestriction2(String policy) {
        if (DeviceOwnerUtil.isDeviceManaged(context)) {
            devicePolicyManager.clearUserRestriction(adminComponent, policy);
            return true;
        } else {
            return false;
        }
    }

    public void clearParentUserRestriction(String policy) {
        if (DeviceOwnerUtil.isManagedProfile(context) && DeviceCapabilities.isNougatOrLater()) {
            devicePolicyManager.getParentProfileInstance(adminComponent).clearUserRestriction(adminComponent, policy);
        }
    }

    private UserRestrictionPolicy(Context context) {
        super(context);
    }


    /**
     * Returns a new instance on every call.
     */
    public static UserRestrictionPolicy getInstance(Context context) {
        return new UserRestrictionPolicy(context);
    }
}
