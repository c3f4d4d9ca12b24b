/*
 * Stores the account-modification restriction for the managed device and applies it through an
 * AccountRestrictionManager built for the ManagedDevice account type. executeEnabled,
 * executeDisabled and reset each first write or clear the AccountModifyPolicy2 values (enabled
 * flag, control type, restricted-account JSON) and then call the manager. An organization-owned
 * profile owner gets applyAccountRestrictions, and any other mode gets syncAccountPolicy. Disable
 * and reset do nothing in personal-profile-only mode, while enable runs in every mode.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.user;

import android.content.Context;

import policy.ManagedRestrictFlag;
import policy.RestrictedAccountsParser2;
import policy.AccountModifyPolicy2;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.policy.AccountRestrictionManager;

import app.util.DeviceOwnerUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountModifyPolicy extends AbstractManagedPolicy {

    @Override
    public void executeDisabled(ProfileContentItem item, JSONObject result) {
        if (DeviceOwnerUtil.isPersonalProfileOnly(context)) {
            return;
        }

        // Writes empty strings here, while reset calls the clear methods instead, so after disable
        // the keys hold empty values rather than being removed.
        AccountModifyPolicy2.setAccountModifyEnabled(context, false);
        AccountModifyPolicy2.setRestrictedAccounts(context,"");
        AccountModifyPolicy2.setControlType(context, "");

        AccountRestrictionManager accountManager = new AccountRestrictionManager(context,
                AccountRestrictionManager.AccountType.ManagedDevice);
        // The three entry points share this branch, and it runs only after the stored values are
        // written.
        if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            accountManager.applyAccountRestrictions();
        } else {
            accountManager.syncAccountPolicy();
        }

    }

    @Override
    public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject result) {
        AccountModifyPolicy2.setAccountModifyEnabled(context, true);
        AccountModifyPolicy2.setControlType(context, controlType);
        JSONArray accounts = RestrictedAccountsParser2.getRestrictedAccounts(result);
        // A null array leaves the previously stored list in place, so an enable command without
        // accounts keeps the last list.
        if (accounts != null) {
            AccountModifyPolicy2.setRestrictedAccounts(context, accounts.toString());
        }

        AccountRestrictionManager accountManager = new AccountRestrictionManager(context,
                AccountRestrictionManager.AccountType.ManagedDevice);
        if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            accountManager.applyAccountRestrictions();
        } else {
            accountManager.syncAccountPolicy();
        }

        return true;
    }

    @Override
    public void reset() {
        if (DeviceOwnerUtil.isPersonalProfileOnly(context)) {
            return;
        }

        AccountModifyPolicy2.clearAccountModifyEnabled(context);
        AccountModifyPolicy2.clearControlType(context);
        AccountModifyPolicy2.clearRestrictedAccounts(context);
        
        AccountRestrictionManager accountManager = new AccountRestrictionManager(context,
                AccountRestrictionManager.AccountType.ManagedDevice);
        if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            accountManager.applyAccountRestrictions();
        } else {
            accountManager.syncAccountPolicy();
        }
    }

    @Override
    public boolean checkControlType(String controlType) {
        // Accepts only the name of ManagedRestrictFlag.restrict, and a null controlType throws
        // NullPointerException.
        if (controlType.equals(ManagedRestrictFlag.restrict.name())) {
            return true;
        } else {
            return false;
        }
    }

    public AccountModifyPolicy(Context context) {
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
