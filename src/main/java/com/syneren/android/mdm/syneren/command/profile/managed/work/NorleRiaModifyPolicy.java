package com.syneren.android.mdm.syneren.command.profile.managed.work;

import android.content.Context;

import policy.RestrictedAccountsParser;
import policy.NorleRiaModifyPolicy2;
import policy.ExternalMediaRestriction;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.policy.AccountRestrictionManager;

import app.util.DeviceOwnerUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Managed-profile counterpart of AccountModifyPolicy, using
 * AccountRestrictionManager.AccountType.ManagedProfile and its own stored keys.
 */
public class NorleRiaModifyPolicy extends AbstractManagedPolicy {

    @Override
    public void executeDisabled(ProfileContentItem item, JSONObject result) {
        // Unlike the device-side policy, there is no early return for personal-profile-only mode.
        // That mode falls into the applyAccountRestrictions branch instead.
        NorleRiaModifyPolicy2.setNorleRiaModifyEnabled(context, false);
        NorleRiaModifyPolicy2.setNorleRiaModifyRestrictedAccounts(context,"");
        NorleRiaModifyPolicy2.setNorleRiaModifyControlType(context, "");

        AccountRestrictionManager accountManager = new AccountRestrictionManager(context,
                AccountRestrictionManager.AccountType.ManagedProfile);
        // Personal-profile-only or org-owned profile-owner mode uses applyAccountRestrictions, and
        // any other mode uses syncAccountPolicy. executeEnabled and reset make the same choice.
        if (DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            accountManager.applyAccountRestrictions();
        } else {
            accountManager.syncAccountPolicy();
        }
    }

    @Override
    public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject result) {
        NorleRiaModifyPolicy2.setNorleRiaModifyEnabled(context, true);
        NorleRiaModifyPolicy2.setNorleRiaModifyControlType(context, controlType);
        JSONArray accounts = RestrictedAccountsParser.getRestrictedAccounts(result);
        // A null account array keeps whatever restricted accounts were stored before.
        if (accounts != null) {
            NorleRiaModifyPolicy2.setNorleRiaModifyRestrictedAccounts(context, accounts.toString());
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
        // reset removes the stored keys rather than writing false and empty values, as
        // executeDisabled does.
        NorleRiaModifyPolicy2.clearNorleRiaModifyEnabled(context);
        NorleRiaModifyPolicy2.clearNorleRiaModifyControlType(context);
        NorleRiaModifyPolicy2.clearNorleRiaModifyRestrictedAccounts(context);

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
        // Only ExternalMediaRestriction.restrict is accepted. A null controlType throws
        // NullPointerException.
        if (controlType.equals(ExternalMediaRestriction.restrict.name())) {
            return true;
        } else {
            return false;
        }
    }

    public NorleRiaModifyPolicy(Context context) {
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
