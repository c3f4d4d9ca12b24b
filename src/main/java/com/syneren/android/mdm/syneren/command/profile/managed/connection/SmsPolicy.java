/*
 * Applies the restriction that blocks SMS for the user. Enabling stores the enabled flag and
 * control type in SmsPolicy2 and adds DISALLOW_SMS. Disabling runs reset(), which blanks both
 * records and removes the restriction. No URI is kept, so saveUri and resetUri do nothing, and the
 * rest of the policy JSON is not read.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.connection;

import android.content.Context;
import android.os.UserManager;

import policy.BackupRestriction;
import policy.SmsPolicy2;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;

import org.json.JSONObject;

public class SmsPolicy extends AbstractManagedPolicy {

    @Override
    public boolean checkControlType(String controlType) {
        // Only the restrict value of BackupRestriction is accepted. Any other control type makes
        // exec fail the item with "invalid parameters".
        return controlType.equals(BackupRestriction.restrict.name());
    }

    @Override
    public void executeDisabled(ProfileContentItem profileContentItem, JSONObject policyData) {
        reset();
    }

    @Override
    public boolean executeEnabled(ProfileContentItem profileContentItem, String controlType, JSONObject policyData) {
        SmsPolicy2.setSmsEnabled(this.context, true);
        SmsPolicy2.setSmsControlType(this.context, controlType);
        // An organisation-owned profile owner records the restriction with addParentUserRestriction; reset() takes
        // the same branch to remove it.
        if (DeviceOwnerUtil.isOrgOwnedProfileOwner(this.context)) {
            DevicePolicyUtil.addParentUserRestriction(this.context, UserManager.DISALLOW_SMS);
        } else {
            DeviceOwnerUtil.addUserRestriction(this.context, UserManager.DISALLOW_SMS);

        }
        // This always returns true, so exec marks the item succeeded right after the restriction
        // call.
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
        // On a personal-profile-only device, reset() changes nothing, so any restriction added
        // earlier stays in place.
        if (DeviceOwnerUtil.isPersonalProfileOnly(this.context)) {
            return;
        }
        SmsPolicy2.setSmsEnabled(this.context, false);
        SmsPolicy2.setSmsControlType(this.context, "");
        if (DeviceOwnerUtil.isOrgOwnedProfileOwner(this.context)) {
            DevicePolicyUtil.clearParentUserRestriction(this.context, UserManager.DISALLOW_SMS);
        } else {
            DeviceOwnerUtil.clearUserRestriction(this.context, UserManager.DISALLOW_SMS);
        }
    }

    public SmsPolicy(Context context) {
        super(context);
    }
}
