/*
 * Configures what happens after too many failed unlock attempts. One option is a platform wipe
 * through DevicePolicyManager's maximum-failed-passwords limit; the other is a local lock driven
 * by stored counters and messages. executeEnabled chooses between them by control type and zeroes
 * the other mechanism first. reset, also used by executeDisabled, zeroes both and clears the
 * stored type and URI. Both helpers write the failure count to FailedPasswordPolicy, so the last
 * helper that actually writes decides the stored value.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.security;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import policy.FailedPasswordPolicy;
import policy.LockMessage;
import policy.WipeAction;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.util.BluetoothAndAdminPolicies;
import app.util.DeviceCapabilities;
import app.util.DeviceOwnerUtil;

import org.json.JSONObject;

/**
 * Password Failed policy.
 */

public class PasswordFailedPolicy extends AbstractManagedPolicy {

    public PasswordFailedPolicy(Context context) {
        super(context);
    }

    /**
     * Stores the count, then sets the platform limit. A value of zero turns off wiping after
     * failed passwords.
     */
    private void setMaximumFailedPasswordsForWipe(int failures) {

        FailedPasswordPolicy.setFailuresNum(context, failures);

        DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
        ComponentName admin = new ComponentName(context, DeviceAdminEventReceiver.class);

        // On a personal profile or an organization-owned profile owner the value is set on the parent profile.
        if ((DeviceCapabilities.isSupported() && DeviceOwnerUtil.isPersonalProfileOnly(context)) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            // The parent-profile instance makes the limit apply to the parent profile's lock
            // screen rather than to this profile's.
            dpm = dpm.getParentProfileInstance(admin);
        }

        dpm.setMaximumFailedPasswordsForWipe(admin, failures);
    }

    /**
     * Writes only when this app is device owner or hasDisableWifiPermission is true; otherwise the
     * stored local lock values stay as they were. The failed count is reset to 0 on each call, so
     * counting restarts under the new settings.
     */
    private void setLocalLock(int failures, String phoneNumber, String displayMessage) {
        if (DeviceOwnerUtil.isDeviceOwnerApp2(context) || BluetoothAndAdminPolicies.hasDisableWifiPermission(context))  {
            FailedPasswordPolicy.setLocalLockFailedCount(context, 0);
            FailedPasswordPolicy.setFailuresNum(context, failures);
            FailedPasswordPolicy.setDisplayMessage(context, displayMessage);
            FailedPasswordPolicy.setPhoneNumber(context, phoneNumber);
        }
    }

    @Override
    public boolean checkControlType(String controlType) {
        boolean ret = true;
        if (controlType.equals(WipeAction.device_wipe.name())) {
            ret = true;
        } else if (controlType.equals(WipeAction.device_lock.name())) {
            ret = true;
        } else if (controlType.equals(WipeAction.work_wipe.name())) {
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }

    @Override
    public boolean executeEnabled(ProfileContentItem profileContentItem, String controlType, JSONObject jsonObject) {
        FailedPasswordPolicy.setFailedPasswordEnabled(context, true);
        FailedPasswordPolicy.setControlType(context, controlType);

        // Order matters because both helpers store the failure count. device_wipe clears the local
        // lock first and then stores N. For example, failuresNum 5 leaves a stored count of 5 and
        // a platform wipe limit of 5.
        if (controlType.equals(WipeAction.device_wipe.name())) {
            setLocalLock(0, "", "");
            setMaximumFailedPasswordsForWipe(LockMessage.getFailuresNum(jsonObject));
        } else if (controlType.equals(WipeAction.device_lock.name())) {
            setMaximumFailedPasswordsForWipe(0);
            setLocalLock(
                LockMessage.getFailuresNum(jsonObject),
                LockMessage.getDisplayPhoneNumber(jsonObject),
                LockMessage.getDisplayMessage(jsonObject)
            );
        } else if (controlType.equals(WipeAction.work_wipe.name())) {
            // work_wipe only sets the platform limit and leaves any earlier local lock values as
            // they were.
            setMaximumFailedPasswordsForWipe(LockMessage.getFailuresNum(jsonObject));
        }

        return true;
    }

    @Override
    public void reset() {
        // Both mechanisms are set to zero, and the URI is cleared along with the control type.
        FailedPasswordPolicy.setFailedPasswordEnabled(context, false);

        setMaximumFailedPasswordsForWipe(0);
        setLocalLock(0, "", "");

        FailedPasswordPolicy.setControlType(context, "");
        FailedPasswordPolicy.setUri(context, "");
    }

    @Override
    public void resetUri() {
        FailedPasswordPolicy.setUri(context, "");
    }

    @Override
    public void saveUri(String uri) {
        FailedPasswordPolicy.setUri(context, uri);
    }

    @Override
    public void executeDisabled(ProfileContentItem profileContentItem, JSONObject jsonObject) {
        reset();
    }
}
