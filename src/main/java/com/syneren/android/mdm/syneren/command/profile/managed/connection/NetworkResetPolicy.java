/*
 * Applies the restriction that stops the user from resetting network settings. Enabling records
 * the flag and control type in NetworkResetPolicy2 and adds DISALLOW_NETWORK_RESET through
 * DeviceOwnerUtil. Disabling runs reset(), which undoes both. Unlike the mobile network and SMS
 * policies, no parent-user branch is taken for an organisation-owned profile owner.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.connection;

import android.content.Context;
import android.os.UserManager;

import policy.ManagedRestrictLevel;
import policy.NetworkResetPolicy2;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.util.DeviceOwnerUtil;

import org.json.JSONObject;

public class NetworkResetPolicy extends AbstractManagedPolicy {

    @Override
    public boolean checkControlType(String controlType) {
        return controlType.equals(ManagedRestrictLevel.restrict.name());
    }

    @Override
    public void executeDisabled(ProfileContentItem profileContentItem, JSONObject policyData) {
        reset();
    }

    @Override
    public boolean executeEnabled(ProfileContentItem profileContentItem, String controlType, JSONObject policyData) {
        NetworkResetPolicy2.setNetworkResetEnabled(this.context, true);
        NetworkResetPolicy2.setControlType(this.context, controlType);

        DeviceOwnerUtil.addUserRestriction(this.context, UserManager.DISALLOW_NETWORK_RESET);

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
        // reset() leaves the stored values and the restriction in place on a personal-profile-only
        // device or an organisation-owned profile owner.
        if (DeviceOwnerUtil.isPersonalProfileOnly(this.context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(this.context)) {
            return;
        }
        NetworkResetPolicy2.setNetworkResetEnabled(this.context, false);
        NetworkResetPolicy2.setControlType(this.context, "");

        DeviceOwnerUtil.clearUserRestriction(this.context, UserManager.DISALLOW_NETWORK_RESET);

    }

    public NetworkResetPolicy(Context context) {
        super(context);
    }
}
