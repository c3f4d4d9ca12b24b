/*
 * Controls the no_safe_boot user restriction as a managed policy. executeEnabled records the
 * policy as enabled with its control type and adds the restriction. It applies the restriction to
 * the parent user on an organization-owned profile owner and to the own user otherwise.
 * executeDisabled clears the record and the restriction the same way, while reset stores control
 * type restrict and keeps the restriction added. Both return early on a personal-profile-only
 * device; executeEnabled does not check this.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.device;

import android.content.Context;

import policy.BluetoothRestriction;
import policy.SafeBootPolicy2;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;

import org.json.JSONObject;

public class SafeBootPolicy extends AbstractManagedPolicy {

    public SafeBootPolicy(Context context) {
        super(context);
    }

    @Override
    public boolean checkControlType(String controlType) {
        // Only the name of BluetoothRestriction.restrict is accepted; any other string returns
        // false.
        if (controlType.equals(BluetoothRestriction.restrict.name())) {
            return true;
        }
        return false;
    }

    @Override
    public void executeDisabled(ProfileContentItem item, JSONObject value) {
        Context context = this.context;
        if (DeviceOwnerUtil.isPersonalProfileOnly(context))
        {
            return;
        }

        SafeBootPolicy2.setSafeBootEnabled(context, false);
        SafeBootPolicy2.setSafeBootControlType(context, "");

        if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            DevicePolicyUtil.clearParentUserRestriction(context, "no_safe_boot");
        }
        else
        {
            DeviceOwnerUtil.clearUserRestriction(context, "no_safe_boot");
        }
    }

    @Override
    public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject value) {
        Context context = this.context;
        SafeBootPolicy2.setSafeBootEnabled(context, true);
        SafeBootPolicy2.setSafeBootControlType(context, controlType);

        // The same mode check picks the target in all three methods, so an add here and a clear in
        // executeDisabled reach the same user.
        if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context))
        {
            DevicePolicyUtil.addParentUserRestriction(context, "no_safe_boot");
        }
        else
        {
            DeviceOwnerUtil.addUserRestriction(context, "no_safe_boot");
        }
        return true;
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
        if (DeviceOwnerUtil.isPersonalProfileOnly(context))
        {
            return;
        }

        // Enabled is stored as false while the restriction is added again, so after reset safe
        // boot stays blocked.
        SafeBootPolicy2.setSafeBootEnabled(context, false);
        SafeBootPolicy2.setSafeBootControlType(context, BluetoothRestriction.restrict.name());

        if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context))
        {
            DevicePolicyUtil.addParentUserRestriction(context, "no_safe_boot");
        }
        else
        {
            DeviceOwnerUtil.addUserRestriction(context, "no_safe_boot");
        }
    }
}
