/*
 * Blocks app uninstalls by storing WorkAppUninstallPolicy state and applying
 * DISALLOW_UNINSTALL_APPS. Personal-profile-only and organization-owned profile owner modes set or
 * clear the restriction locally. Other modes use sendRemoteString to add it and
 * sendRemoteStringAlt to remove it. Disable is the same as reset.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.work;

import static android.os.UserManager.DISALLOW_UNINSTALL_APPS;

import android.content.Context;

import policy.RestrictScope;
import policy.WorkAppUninstallPolicy;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;
import com.syneren.android.mdm.control.BindServiceException;

import app.util.DeviceOwnerUtil;
import app.util.Logger;
import app.util.DevicePolicyUtil;

import org.json.JSONObject;

public class WorkApplicationUninstallPolicy  extends AbstractManagedPolicy {

    @Override
    public void executeDisabled(ProfileContentItem item, JSONObject result) {
        reset();
    }

    @Override
    public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject result) {
        WorkAppUninstallPolicy.setAppUninstallEnabled(context, true);
        WorkAppUninstallPolicy.setControlType(context, controlType);

        // The stored flag and control type are written before this branch, so they stay set even
        // if the remote call fails.
        if (DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            DevicePolicyUtil.addUserRestriction(context, DISALLOW_UNINSTALL_APPS);
        } else {
            try {
                // A bind failure is logged, and enable then returns false.
                DevicePolicyUtil.sendRemoteString(context, DISALLOW_UNINSTALL_APPS);
            } catch (BindServiceException e) {
                Logger.error(e.getMessage());
                return false;
            }
        }
        return true;
    }

    @Override
    public void reset() {
        WorkAppUninstallPolicy.setAppUninstallEnabled(context, false);
        WorkAppUninstallPolicy.setControlType(context, "");

        if (DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            DevicePolicyUtil.clearUserRestriction(context, DISALLOW_UNINSTALL_APPS);
        } else {
            try {
                // Reset returns nothing, so a bind failure here is only logged while the stored
                // state already reads disabled.
                DevicePolicyUtil.sendRemoteStringAlt(context, DISALLOW_UNINSTALL_APPS);
            } catch (BindServiceException e) {
                Logger.error(e.getMessage());
            }
        }
    }

    @Override
    public boolean checkControlType(String controlType) {
        // Accepts only RestrictScope.restrict by name.
        if (controlType.equals(RestrictScope.restrict.name())) {
            return true;
        } else {
            return false;
        }
    }

    public WorkApplicationUninstallPolicy(Context context) {
        super(context);
    }

    @Override
    public void saveUri(String value) {
    }

    @Override
    public void resetUri() {
        // 特に必要はなし.. 必要なら仕様に応じて良しなに実装
    }
}
