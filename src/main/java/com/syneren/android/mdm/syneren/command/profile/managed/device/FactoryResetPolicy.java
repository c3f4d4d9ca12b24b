/*
 * Manages the no_factory_reset user restriction as a managed policy. executeEnabled records the
 * policy as enabled with its control type and adds the restriction. executeDisabled clears both
 * the record and the restriction. reset keeps the restriction in force with control type restrict.
 * executeDisabled and reset do nothing on a personal-profile-only device or an organization-owned
 * profile owner, but executeEnabled makes no such check. The URI hooks are empty, so no URI is
 * kept for this policy.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.device;

import android.content.Context;

import policy.FactoryResetPolicy2;
import policy.RestrictState;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;

import org.json.JSONObject;

public class FactoryResetPolicy extends AbstractManagedPolicy {

    public FactoryResetPolicy(Context context) {
        super(context);
    }

    @Override
    public void executeDisabled(ProfileContentItem item, JSONObject value) {
        Context context = this.context;
        // Returns before any stored value or restriction changes, so in these two modes a disable
        // leaves the earlier state as it was.
        if (DeviceOwnerUtil.isPersonalProfileOnly(context) 
                || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            // no op
            return;
        }

        FactoryResetPolicy2.setFactoryResetEnabled(context, false);
        FactoryResetPolicy2.setFactoryResetControlType(context, "");

        DevicePolicyUtil.clearUserRestriction(context, "no_factory_reset");
    }

    @Override
    public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject value) {
        Context context = this.context;
        FactoryResetPolicy2.setFactoryResetEnabled(context, true);
        FactoryResetPolicy2.setFactoryResetControlType(context, controlType);

        DevicePolicyUtil.addUserRestriction(context, "no_factory_reset");
        return true;
    }

    @Override
    public boolean checkControlType(String controlType) {
        // Only the name of RestrictState.restrict is accepted; any other string returns false.
        if (controlType.equals(RestrictState.restrict.name())) {
            return true;
        }
        return false;
    }

    @Override
    public void resetUri() {
        // no implement
    }

    @Override
    public void saveUri(String uri) {
    }

    @Override
    public void reset() {
        Context context = this.context;
        if (DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            // no op
            return;
        }

        // Unlike executeDisabled, reset records "restrict" and adds the restriction. Enabled is stored
        // as false while the restriction stays in force.
        FactoryResetPolicy2.setFactoryResetEnabled(context, false);
        FactoryResetPolicy2.setFactoryResetControlType(context, RestrictState.restrict.name());
        DevicePolicyUtil.addUserRestriction(context, "no_factory_reset");
    }
}
