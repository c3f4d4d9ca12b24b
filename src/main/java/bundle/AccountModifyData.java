/*
 * Captures at construction the account-modification restriction state for either a fully managed
 * device or a work profile, reading that type's policy store and preference key. Construction
 * throws MissMatchManagedTypeException when the device is not managed or the type is neither of
 * the two. The getters only return the stored values.
 */
package bundle;

import android.content.Context;
import android.text.TextUtils;

import policy.ManagedRestrictFlag;
import policy.AccountModifyPolicy2;
import policy.ExternalMediaRestriction;
import policy.WorkAccountModifyPolicy2;

import com.syneren.android.mdm.control.devicepolicy.data.MissMatchManagedTypeException;

import java.io.Serializable;
import java.util.List;

import app.policy.AccountRestrictionManager;

import app.util.AccountRestrictions;
import app.util.DeviceOwnerUtil;
import app.util.PrefsHelper;

/**
 * All fields are final and set only in the constructor, so the flags cannot change later; a policy
 * change needs a new instance.
 */
public class AccountModifyData implements Serializable {
    private final List accounts;
    private final boolean restricted;
    private final boolean restrictedAccountsPresent;
    private final AccountRestrictionManager.AccountType managedType;
    private final boolean accountsNeedRestriction;
    private final boolean defaultRestriction;

    public AccountModifyData(Context context,
                             AccountRestrictionManager.AccountType type) throws MissMatchManagedTypeException {
        managedType = type;
        if (!DeviceOwnerUtil.isDeviceManaged(context)) {
            throw new MissMatchManagedTypeException();
        }

        if (type == AccountRestrictionManager.AccountType.ManagedDevice) {
            accounts = AccountRestrictions.parseAccountList(AccountModifyPolicy2.getRestrictedAccounts(context));
            // When policy disables modification, both flags are forced true without reading the
            // control type. Otherwise restricted is true only for a non-empty control type equal
            // to the restrict flag's name, so an empty type gives false.
            accountsNeedRestriction = !AccountModifyPolicy2.isAccountModifyEnabled(context);
            if (accountsNeedRestriction) {
                restrictedAccountsPresent = true;
                restricted = true;
            } else {
                String ctrlType = AccountModifyPolicy2.getControlType(context);
                // TextUtils.isEmpty also covers null, so a missing control type yields false
                // rather than a NullPointerException in equals.
                restricted = !TextUtils.isEmpty(ctrlType) && ctrlType.equals(ManagedRestrictFlag.restrict.name());
                restrictedAccountsPresent = AccountRestrictions.isAllAccountsBlocked(accounts, restricted);
            }
            // Falls back to false when this preference was never written.
            defaultRestriction = PrefsHelper.getBoolean(context, "personal_profile_account_restriction_white_list",
                    false);
        } else if (type == AccountRestrictionManager.AccountType.ManagedProfile) {
            accounts = AccountRestrictions.parseAccountList(WorkAccountModifyPolicy2.getWorkAccountModifyRestrictedAccounts(context));
            accountsNeedRestriction = !WorkAccountModifyPolicy2.containsWorkAccountModifyEnabled(context);
            if (accountsNeedRestriction) {
                // Unlike the device branch, disabled modification in the work profile sets
                // restrictedAccountsPresent to false while restricted is still true.
                restrictedAccountsPresent = false;
                restricted = true;
            } else {
                String ctrlType = WorkAccountModifyPolicy2.getWorkAccountModifyControlType(context);
                restricted = !TextUtils.isEmpty(ctrlType) && ctrlType.equals(ExternalMediaRestriction.restrict.name());
                restrictedAccountsPresent = AccountRestrictions.isAllAccountsBlocked(accounts, restricted);
            }
            // The work profile reads its own preference key, separate from the device branch's
            // key, also defaulting to false.
            defaultRestriction = PrefsHelper.getBoolean(context, "work_profile_account_default_restriction",
                    false);
        } else {
            throw new MissMatchManagedTypeException();
        }
    }

    public AccountRestrictionManager.AccountType getType() {
        return managedType;
    }

    public boolean needsRestriction() {
        return accountsNeedRestriction;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public boolean hasBlockedAccounts() {
        return this.restrictedAccountsPresent;
    }

    public boolean isDefaultRestricted() {
        return this.defaultRestriction;
    }
}
