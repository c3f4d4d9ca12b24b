/*
 * Controls whether new users may be added by storing UserAddPolicy2 state and setting or clearing
 * the DISALLOW_ADD_USER user restriction through DeviceOwnerUtil. Disable and reset return at once
 * in personal-profile-only and organization-owned profile owner modes. Enable stores state and
 * adds the restriction in every mode. Reset is not a plain undo: on a device owner app it keeps
 * adding users restricted and records restrict as the control type.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.user;

import android.content.Context;
import android.os.UserManager;

import policy.RestrictToggle;
import policy.UserAddPolicy2;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.util.DeviceOwnerUtil;

import org.json.JSONObject;

public class UserAddPolicy extends AbstractManagedPolicy {

    @Override
    public void executeDisabled(ProfileContentItem item, JSONObject result) {
        if (DeviceOwnerUtil.isPersonalProfileOnly(context)) {
            return;
        }

        // Returns before anything is written, so in this mode the stored flag and the restriction
        // stay as they were.
        if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            return;
        }

        UserAddPolicy2.setUserAddEnabled(context, false);
        UserAddPolicy2.setUserAddControlType(context, "");

        // Remove user restriction to allow adding users
        DeviceOwnerUtil.clearUserRestriction(context, UserManager.DISALLOW_ADD_USER);
    }

    @Override
    public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject result) {
        UserAddPolicy2.setUserAddEnabled(context, true);
        UserAddPolicy2.setUserAddControlType(context, controlType);

        // Apply user restriction to disable adding users
        DeviceOwnerUtil.addUserRestriction(context, UserManager.DISALLOW_ADD_USER);

        return true;
    }

    @Override
    public void reset() {
        if (DeviceOwnerUtil.isPersonalProfileOnly(context)) {
            return;
        }

        if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            return;
        }

        // The enabled flag is set to false on every path that reaches this line, even when the
        // device-owner branch below keeps the restriction on.
        UserAddPolicy2.setUserAddEnabled(context, false);

        if (DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
            // Records restrict as the control type, so the stored type matches the restriction
            // kept in force.
            UserAddPolicy2.setUserAddControlType(context, RestrictToggle.restrict.name());

            // Keep adding users restricted
            DeviceOwnerUtil.addUserRestriction(context, UserManager.DISALLOW_ADD_USER);
            return;
        }

        // Outside device owner mode only the control type is blanked. Unlike executeDisabled,
        // reset does not clear DISALLOW_ADD_USER here.
        UserAddPolicy2.setUserAddControlType(context, "");
    }

    @Override
    public boolean checkControlType(String controlType) {
        // Only RestrictToggle.restrict is accepted.
        if (controlType.equals(RestrictToggle.restrict.name())) {
            return true;
        } else {
            return false;
        }
    }

    public UserAddPolicy(Context context) {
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
