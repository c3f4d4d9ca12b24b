/*
 * Stores the account-modification restriction for the work profile in WorkAccountModifyPolicy2 and
 * applies it through an AccountRestrictionManager built for the ManagedProfile account type. Each
 * entry point first writes or clears the stored enabled flag, control type and restricted-account
 * JSON, then calls the manager. In personal-profile-only and organization-owned profile owner
 * modes the manager applies restrictions directly. In other modes it synchronizes the policy. No
 * mode makes these methods return early.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.work;

import android.content.Context;

import policy.RestrictedAccountsParser;
import policy.WorkAccountModifyPolicy2;
import policy.ExternalMediaRestriction;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.policy.AccountRestrictionManager;

import app.util.DeviceOwnerUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkAccountModifyPolicy extends AbstractManagedPolicy {

    @Override
    public void executeDisabled(ProfileContentItem item, JSONObject result) {
        // Writes empty values here, while reset calls the clear methods.
        WorkAccountModifyPolicy2.setWorkAccountModifyEnabled(context, false);
        WorkAccountModifyPolicy2.setWorkAccountModifyRestrictedAccounts(context,"");
        WorkAccountModifyPolicy2.setWorkAccountModifyControlType(context, "");

        AccountRestrictionManager accountManager = new AccountRestrictionManager(context,
                AccountRestrictionManager.AccountType.ManagedProfile);
        // The same mode check appears in all three entry points and runs only after the stored
        // values are written.
        if (DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            accountManager.applyAccountRestrictions();
        } else {
            accountManager.syncAccountPolicy();
        }
    }

    @Override
    public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject result) {
        WorkAccountModifyPolicy2.setWorkAccountModifyEnabled(context, true);
        WorkAccountModifyPolicy2.setWorkAccountModifyControlType(context, controlType);
        JSONArray accounts = RestrictedAccountsParser.getRestrictedAccounts(result);
        // A null parse result keeps the restricted-account list from an earlier command.
        if (accounts != null) {
            WorkAccountModifyPolicy2.setWorkAccountModifyRestrictedAccounts(context, accounts.toString());
        }

        AccountRestrictionManager accountManager = new AccountRestrictionManager(context,
                AccountRestrictionManager.AccountType.ManagedProfile);
        if (DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            accountManager.applyAccountRestrictions();
        } else {
            accountManager.syncAccountPolicy();
        }

        return true;
    }

    @Override
    public void reset() {
        WorkAccountModifyPolicy2.clearWorkAccountModifyEnabled(context);
        WorkAccountModifyPolicy2.clearWorkAccountModifyControlType(context);
        WorkAccountModifyPolicy2.clearWorkAccountModifyRestrictedAccounts(context);

        AccountRestrictionManager accountManager = new AccountRestrictionManager(context,
                AccountRestrictionManager.AccountType.ManagedProfile);
        if (DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            accountManager.applyAccountRestrictions();
        } else {
            accountManager.syncAccountPolicy();
        }
    }

    @Override
    public boolean checkControlType(String controlType) {
        // Accepts only the name of ExternalMediaRestriction.restrict, and a null controlType
        // throws NullPointerException.
        if (controlType.equals(ExternalMediaRestriction.restrict.name())) {
            return true;
        } else {
            return false;
        }
    }

    public WorkAccountModifyPolicy(Context context) {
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
