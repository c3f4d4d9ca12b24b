/*
 * Controls whether users may be removed by storing UserRemovePolicy2 state and adding or clearing
 * DISALLOW_REMOVE_USER through DeviceOwnerUtil. executeDisabled only delegates to reset, so
 * disable and reset behave the same.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.user;

import android.content.Context;
import android.os.UserManager;

import policy.UserRemovePolicy2;
import policy.RestrictLevel;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.util.DeviceOwnerUtil;

import org.json.JSONObject;

public class UserRemovePolicy extends AbstractManagedPolicy {

    @Override
    public void executeDisabled(ProfileContentItem item, JSONObject result) {
        reset();
    }

    @Override
    public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject result) {
        // Runs in every mode; unlike reset, there is no personal-profile-only or
        // organization-owned profile owner check here.
        UserRemovePolicy2.setUserRemoveEnabled(context, true);
        UserRemovePolicy2.setUserRemoveControlType(context, controlType);

        // Apply user restriction to disable removing users
        DeviceOwnerUtil.addUserRestriction(context, UserManager.DISALLOW_REMOVE_USER);

        return true;
    }

    @Override
    public void reset() {
        if (DeviceOwnerUtil.isPersonalProfileOnly(context)) {
            return;
        }

        // Both early returns leave the stored flag, the control type and the restriction
        // untouched.
        if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            return;
        }

        UserRemovePolicy2.setUserRemoveEnabled(context, false);
        UserRemovePolicy2.setUserRemoveControlType(context, "");

        // Remove user restriction to allow removing users
        DeviceOwnerUtil.clearUserRestriction(context, UserManager.DISALLOW_REMOVE_USER);
    }

    @Override
    public boolean checkControlType(String controlType) {
        // Accepts only RestrictLevel.restrict by name, and any other string returns false.
        if (controlType.equals(RestrictLevel.restrict.name())) {
            return true;
        } else {
            return false;
        }
    }

    public UserRemovePolicy(Context context) {
        super(context);
    }

    @Override
    public void saveUri(String value) {
    }

    @Override
    public void resetUri() {
    }
}
