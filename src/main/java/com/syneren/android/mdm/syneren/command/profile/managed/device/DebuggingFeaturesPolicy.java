/*
 * Restricts debugging features: enabling records the flag and control type and adds
 * DISALLOW_DEBUGGING_FEATURES, on the parent profile for an organization-owned profile owner and
 * on the own user otherwise. executeDisabled and reset take opposite paths: the first lifts the
 * restriction, the second re-applies it.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.device;

import android.content.Context;
import android.os.UserManager;

import policy.DebuggingFeaturesPolicy2;
import policy.DataRestriction;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;

import org.json.JSONObject;

public class DebuggingFeaturesPolicy extends AbstractManagedPolicy {

    public DebuggingFeaturesPolicy(Context context) {
        super(context);
    }

    @Override
    public boolean checkControlType(String controlType) {
        if (controlType.equals(DataRestriction.restrict.name())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject parameterJson) {

        DebuggingFeaturesPolicy2.setDebuggingEnabled(context, true);
        DebuggingFeaturesPolicy2.setDebuggingControlType(context, controlType);

        if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            DevicePolicyUtil.addParentUserRestriction(context, UserManager.DISALLOW_DEBUGGING_FEATURES);
        } else {
            DeviceOwnerUtil.addUserRestriction(
                    context, UserManager.DISALLOW_DEBUGGING_FEATURES);
        }
        return true;
    }

    @Override
    public void executeDisabled(ProfileContentItem item, JSONObject parameterJson) {
        // Unlike reset, disabling lifts the restriction and blanks the control type, so the choice
        // between the two decides whether debugging ends up allowed.
        if (DeviceOwnerUtil.isPersonalProfileOnly(context)) {
            return;
        }
        DebuggingFeaturesPolicy2.setDebuggingEnabled(context, false);
        DebuggingFeaturesPolicy2.setDebuggingControlType(context, "");

        if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            DevicePolicyUtil.clearParentUserRestriction(context, UserManager.DISALLOW_DEBUGGING_FEATURES);
        } else {
            DeviceOwnerUtil.clearUserRestriction(context, UserManager.DISALLOW_DEBUGGING_FEATURES);
        }
    }

    // Resetting restores the default state, in which debugging features stay restricted
    @Override
    public void reset() {
        if (DeviceOwnerUtil.isPersonalProfileOnly(context)) {
            return;
        }
        DebuggingFeaturesPolicy2.setDebuggingEnabled(context, false);
        // Leaves the flag false but the control type set to "restrict", matching the re-added
        // restriction.
        DebuggingFeaturesPolicy2.setDebuggingControlType(context, DataRestriction.restrict.name());

        if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            DevicePolicyUtil.addParentUserRestriction(context, UserManager.DISALLOW_DEBUGGING_FEATURES);
        } else {
            DeviceOwnerUtil.addUserRestriction(
                    context, UserManager.DISALLOW_DEBUGGING_FEATURES);
        }
    }

    @Override
    public void saveUri(String uri) {}

    @Override
    public void resetUri() {}
}
