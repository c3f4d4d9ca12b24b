/*
 * Turns enforced app verification on or off. It stores an enabled flag and a control type with
 * PlayProtectPolicy, and adds or clears the ensure_verify_apps user restriction. Only the restrict
 * name of ExternalDeviceRestriction is accepted as a control type, and disabling goes through
 * reset.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.work;

import android.content.Context;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;

import org.json.JSONObject;

import policy.ExternalDeviceRestriction;
import policy.PlayProtectPolicy;

/**
 * Work Profile Google Play Protect Policy
 */
public class WorkGooglePlayProtectPolicy extends AbstractManagedPolicy {

    public WorkGooglePlayProtectPolicy(Context context) {
        super(context);
    }

    @Override
    public boolean checkControlType(String controlType) {
        return controlType.equals(ExternalDeviceRestriction.restrict.name());
    }

    @Override
    public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject jsonObj) {
        PlayProtectPolicy.setPlayProtectEnabled(context, true);
        PlayProtectPolicy.setPlayProtectControlType(context, controlType);

        // ensure_verify_apps is the Android user restriction that requires apps to be verified
        // before install.
        DevicePolicyUtil.addUserRestriction(context, "ensure_verify_apps");

        return true;
    }

    @Override
    public void executeDisabled(ProfileContentItem item, JSONObject jsonObj) {
        reset();
    }

    @Override
    public void reset() {
        // Reset does nothing unless the device is personal-profile-only or an organization-owned
        // profile owner. In any other mode the stored flag, control type and restriction stay as
        // they were.
        if (!DeviceOwnerUtil.isPersonalProfileOnly(context) && !DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            return;
        }

        PlayProtectPolicy.setPlayProtectEnabled(context, false);
        PlayProtectPolicy.setPlayProtectControlType(context, "");

        DevicePolicyUtil.clearUserRestriction(context, "ensure_verify_apps");
    }

    @Override
    public void saveUri(String profileUri) {

    }

    @Override
    public void resetUri() {

    }
}
