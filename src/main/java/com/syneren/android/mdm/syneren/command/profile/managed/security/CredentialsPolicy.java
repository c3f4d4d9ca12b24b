/*
 * Enforces a restriction on configuring credentials. executeEnabled records the enabled flag and
 * control type in Credentials storage and adds the DISALLOW_CONFIG_CREDENTIALS user restriction.
 * reset, called by executeDisabled, reverses all three. reset returns early on
 * personal-profile-only or organization-owned profile owner setups, so there the stored state and
 * the restriction are both kept. checkControlType accepts only the 'restrict' name taken from
 * SmsRestriction.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.security;

import android.content.Context;
import android.os.UserManager;

import policy.Credentials;
import policy.SmsRestriction;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;

import org.json.JSONObject;

/**
 * Restricts configuring credentials.
 */

public class CredentialsPolicy extends AbstractManagedPolicy {

    public CredentialsPolicy(Context context) {
        super(context);
    }

    @Override
    public boolean executeEnabled(ProfileContentItem profileContentItem, String controlType, JSONObject jsonObject) {
        // Stored state is written before the restriction is applied, and the method returns true
        // whatever addUserRestriction does.
        Credentials.setEnabled(context, true);
        Credentials.setControlType(context, controlType);
        DevicePolicyUtil.addUserRestriction(context, UserManager.DISALLOW_CONFIG_CREDENTIALS);
        return true;
    }

    @Override
    public void reset() {
        if (DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            return;
        }

        Credentials.setEnabled(context, false);
        Credentials.setControlType(context, "");
        DevicePolicyUtil.clearUserRestriction(context, UserManager.DISALLOW_CONFIG_CREDENTIALS);
    }

    @Override
    public void resetUri() {
        
    }

    @Override
    public void saveUri(String uri) {
        
    }

    @Override
    public void executeDisabled(ProfileContentItem profileContentItem, JSONObject jsonObject) {
        reset();
    }

    @Override
    public boolean checkControlType(String controlType) {
        // Only the exact, case-sensitive 'restrict' name passes.
        boolean ret = true;
        if (controlType.equals(SmsRestriction.restrict.name())) {
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }
}
