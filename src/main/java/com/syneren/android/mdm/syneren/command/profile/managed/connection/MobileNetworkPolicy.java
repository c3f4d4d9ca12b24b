/*
 * Applies the restriction that stops the user from configuring mobile networks. Enabling stores
 * the enabled flag and control type in MobileNetworkPolicy2 and adds
 * DISALLOW_CONFIG_MOBILE_NETWORKS. Disabling runs reset(), which blanks both records and removes
 * the restriction. Neither path uses the policy JSON beyond the control type, and no URI is kept,
 * so saveUri and resetUri do nothing.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.connection;

import android.content.Context;
import android.os.UserManager;

import policy.MobileNetworkPolicy2;
import policy.RestrictMode;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;

import org.json.JSONObject;

public class MobileNetworkPolicy extends AbstractManagedPolicy {

    @Override
    public boolean checkControlType(String controlType) {
        // Only the restrict value is accepted. For anything else, exec fails the item with
        // "invalid parameters" before executeEnabled runs.
        return controlType.equals(RestrictMode.restrict.name());
    }

    @Override
    public void executeDisabled(ProfileContentItem profileContentItem, JSONObject policyData) {
        reset();
    }

    @Override
    public boolean executeEnabled(ProfileContentItem profileContentItem, String controlType, JSONObject policyData) {
        MobileNetworkPolicy2.setMobileNetworkEnabled(this.context, true);
        MobileNetworkPolicy2.setControlType(this.context, controlType);

        // An organisation-owned profile owner records the restriction with addParentUserRestriction. reset() takes
        // the same branch so that the same store is cleared.
        if(DeviceOwnerUtil.isOrgOwnedProfileOwner(this.context)){
            DevicePolicyUtil.addParentUserRestriction(this.context, UserManager.DISALLOW_CONFIG_MOBILE_NETWORKS);
        } else {
            DeviceOwnerUtil.addUserRestriction(this.context, UserManager.DISALLOW_CONFIG_MOBILE_NETWORKS);

        }

        // This always returns true, so exec marks the item succeeded and never calls reset() after
        // an enable.
        return true;
    }

    @Override
    public void saveUri(String uri) {
    }

    @Override
    public void resetUri() {
    }

    @Override
    public void reset() {
        // A personal-profile-only device keeps its stored flag and restriction through reset().
        if(DeviceOwnerUtil.isPersonalProfileOnly(this.context)){
            return;
        }
        MobileNetworkPolicy2.setMobileNetworkEnabled(this.context, false);
        MobileNetworkPolicy2.setControlType(this.context, "");
        if(DeviceOwnerUtil.isOrgOwnedProfileOwner(this.context)){
            DevicePolicyUtil.clearParentUserRestriction(this.context, UserManager.DISALLOW_CONFIG_MOBILE_NETWORKS);
        } else {
            DeviceOwnerUtil.clearUserRestriction(this.context, UserManager.DISALLOW_CONFIG_MOBILE_NETWORKS);
        }
    }

    public MobileNetworkPolicy(Context context) {
        super(context);
    }
}
