/*
 * Applies account-modification policy for a managed device or work profile, using a policy object
 * that is built either from the app's own managed state or from a Bundle produced by toBundle.
 * Each policy path ends in one of a few outcomes: it sets or clears the "no_modify_accounts" user
 * restriction, enables or disables account types across the installed authenticators, or
 * re-enables types that are currently disabled. When the device-owner side holds policy for a work
 * profile, it does not apply that policy itself. Instead it serializes the policy and sends it to
 * a bound profile-owner service, where the Bundle constructor rebuilds it and
 * applyAccountRestrictions applies it.
 */
package app.policy;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.syneren.android.mdm.syneren.manager.NotificationHelper;
import com.syneren.android.mdm.control.BindServiceException;
import com.syneren.android.mdm.control.devicepolicy.data.MissMatchManagedTypeException;
import com.syneren.android.mdm.service.IProfileOwnerService;

import bundle.AccountModifyData;

import com.syneren.android.mdm.control.ServiceConnector;

import java.util.Arrays;
import java.util.List;

import app.util.DeviceCapabilities;
import app.util.DeviceOwnerUtil;
import app.util.Logger;

public class AccountRestrictionManager extends AdminBase {
    private static final String[] googleAccountTypes = {"com.google", "com.google.work"};

    /**
     * In applyAccountRestriction these five types become the only ones left enabled; the list is
     * not used to disable them.
     */
    private static final String[] blockedAccountTypes =
            {
                "jp.co.meijiyasuda.eigyofront.android.accountmanager",
                "com.naver.works.v2",
                "com.salesforce.login",
                "net.phoneappli",
                "phoneappli"
            };

    private final RestrictionMode allAccountsRestriction;
    private final RestrictionMode googleOnlyRestriction;
    private final RestrictionMode defaultForProfile;
    private final RestrictionMode defaultRestriction;

    /**
     * Stays null when the device isn't managed, when the Bundle lacks the entry, or when building
     * the object throws. The policy methods below read it without a check.
     */
    private AccountModifyData accountModifyData;

    public AccountRestrictionManager(Context context, AccountType type) {
        super(context);

        allAccountsRestriction = RestrictionMode.AllAccount;
        googleOnlyRestriction = RestrictionMode.GoogleOnly;
        // Both defaults equal AllAccount, so resolveRestrictionMode yields GoogleOnly only for a
        // non-device type on an affiliated user.
        defaultForProfile = allAccountsRestriction;
        defaultRestriction = defaultForProfile;

        if (DeviceOwnerUtil.isDeviceManaged(context)) {
            this.context = context;

            try {
                accountModifyData = new AccountModifyData(context, type);
            } catch (MissMatchManagedTypeException e) {
                Logger.error(e.getMessage());
            }
        }
    }

    private void enableAllAccountTypes() {
        // Re-enables every type that the util reports as disabled at this level, by passing false
        // as the disabled flag.
        List<String> disabledAccounts = Arrays.asList(DeviceOwnerUtil.getDirectManagementDisabledAccountTypes(context));
        setAccountTypesEnabled(context, disabledAccounts, false);
    }

    private void unblockAccountTypes() {
        // Same idea as enableAllAccountTypes, but it works through the parent-level setter.
        for (String accres : Arrays.asList(DeviceOwnerUtil.getParentManagementDisabledAccountTypes(context))) {
            DeviceOwnerUtil.setParentAccountTypeDisabled(context, accres, false);
        }
    }

    /**
     * The result depends on the profile kind. For an organization-owned profile owner, a
     * ManagedProfile type is restricted when blocked accounts exist; otherwise it is restricted
     * when none exist. A ManagedDevice type always gives false.
     */
    private boolean isManagedProfileRestricted(AccountType type, boolean blocked) {
        boolean restricted;

        if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            restricted = (type == AccountType.ManagedProfile) && blocked;
        } else {
            restricted = (type == AccountType.ManagedProfile) && !blocked;
        }

        return restricted;
    }

    /**
     * Picks one of four outcomes in this order. Not restricted: clear the restriction and
     * re-enable disabled types. Default-restricted: narrow the enabled types to
     * blockedAccountTypes when the device or profile check matches, and otherwise change nothing.
     * Blocked accounts present: set the restriction. Anything else: leave only the Google types
     * enabled.
     */
    private void applyAccountRestriction(AccountType type) {
        if (!accountModifyData.isRestricted()) {
            disallowAccountModification();
        } else if (accountModifyData.isDefaultRestricted()) {
            if (isDeviceOwnerRestricted(type, accountModifyData.hasBlockedAccounts()) || isManagedProfileRestricted(type, accountModifyData.hasBlockedAccounts())) {
                // The restriction is cleared first, so accounts of the five enabled types can
                // still be added.
                DeviceOwnerUtil.clearUserRestriction(context, "no_modify_accounts");
                allowOnlyAccountTypes(Arrays.asList(blockedAccountTypes));
            }
        } else if (accountModifyData.hasBlockedAccounts()) {
            blockAccountModification();
        } else {
            disallowAccountsExceptGoogle();
        }
    }

    /**
     * Example: ManagedDevice gives AllAccount. ManagedProfile on an affiliated user gives
     * GoogleOnly. ManagedProfile otherwise gives AllAccount through either of the last two paths.
     */
    private RestrictionMode resolveRestrictionMode(AccountType type) {
        RestrictionMode ret = defaultRestriction;

        if (type == AccountType.ManagedDevice) {
            ret = allAccountsRestriction;
        } else if (DeviceOwnerUtil.isAffiliatedUser(context)) {
            ret = googleOnlyRestriction;
        } else if (DeviceOwnerUtil.isPersonalProfileOnly(context)) {
            ret = defaultForProfile;
        }

        return ret;
    }

    /**
     * needsRestriction selects the mode-based handling; otherwise the flags in the policy object
     * pick the outcome.
     */
    private void applyAccountPolicy() {
        if (accountModifyData.needsRestriction()) {
            AccountType type = accountModifyData.getType();

            applyPolicyForType(type);
        } else {
            AccountType type = accountModifyData.getType();

            applyAccountRestriction(type);
        }
    }

    /**
     * Blocks all account changes with the user restriction and lifts any per-type disables at this
     * level.
     */
    private void blockAccountModification() {
        DeviceOwnerUtil.addUserRestriction(context, "no_modify_accounts");
        enableAllAccountTypes();
    }

    private void applyPolicyForType(AccountType type) {
        RestrictionMode mode = resolveRestrictionMode(type);

        // The enum has only these two values, so every resolved mode takes one of the branches.
        if (mode == RestrictionMode.AllAccount) {
            blockAccountModification();
        } else if (mode == RestrictionMode.GoogleOnly) {
            disallowAccountsExceptGoogle();
        }
    }

    /**
     * Works at parent level. When restricted, it disables the two Google types there and enables
     * every other installed type; otherwise it re-enables every parent-level disabled type.
     */
    private void restrictGoogleAccounts() {
        if (accountModifyData.isRestricted()) {
            disableAccountTypes(Arrays.asList(googleAccountTypes));
        } else {
            unblockAccountTypes();
        }
    }

    private boolean isDeviceOwnerRestricted(AccountType type, boolean blocked) {
        return (type == AccountType.ManagedDevice) && blocked;
    }

    /**
     * The flag is passed straight through as "disabled"; the only caller passes false, which
     * enables the types.
     */
    private void setAccountTypesEnabled(Context context, List<String> accountTypes, boolean disabled) {
        for (String accountType : accountTypes) {
            DeviceOwnerUtil.setAccountTypeDisabled(context, accountType, disabled);
        }
    }

    /**
     * Clears the blanket restriction and relies on per-type disabling to limit accounts to the two
     * Google types.
     */
    private void disallowAccountsExceptGoogle() {
        DeviceOwnerUtil.clearUserRestriction(context, "no_modify_accounts");
        applyAccountTypeFilter(Arrays.asList(googleAccountTypes));
    }

    private void applyAccountTypeFilter(List<String> allowedTypes) {
        // Only types with an installed authenticator are touched; an allowed type that has no
        // authenticator gets no call.
        for (AuthenticatorDescription ad : AccountManager.get(context).getAuthenticatorTypes()) {
            boolean enabled = allowedTypes.contains(ad.type);
            DeviceOwnerUtil.setAccountTypeDisabled(context, ad.type, !enabled);
        }
    }

    private void disableAccountTypes(List<String> accountTypes) {
        for (AuthenticatorDescription ad : AccountManager.get(context).getAuthenticatorTypes()) {
            boolean blocked = accountTypes.contains(ad.type);
            DeviceOwnerUtil.setParentAccountTypeDisabled(context, ad.type, blocked);
        }
    }

    /**
     * Has the same effect as applyAccountTypeFilter: every installed type missing from the list is
     * disabled, and every listed one is enabled.
     */
    private void allowOnlyAccountTypes(List<String> allowedTypes) {
        for (AuthenticatorDescription ad : AccountManager.get(context).getAuthenticatorTypes()) {
            boolean disabled = !allowedTypes.contains(ad.type);

            DeviceOwnerUtil.setAccountTypeDisabled(context, ad.type, disabled);
        }
    }

    /**
     * Static helpers called from the lambdas handed to ServiceConnector; a RemoteException is
     * thrown out of the lambda.
     */
    private static void notifyRemote(int flag, String msg, IProfileOwnerService iProfileOwnerService) throws RemoteException {
        iProfileOwnerService.setFlag(flag, msg);
    }

    private static void sendBundleRemote(Bundle bundle, IProfileOwnerService iProfileOwnerService) throws RemoteException {
        iProfileOwnerService.updateSettings(bundle);
    }

    /**
     * Clears the blanket restriction and re-enables every type disabled at this level.
     */
    public void disallowAccountModification() {
        DeviceOwnerUtil.clearUserRestriction(context, "no_modify_accounts");
        this.enableAllAccountTypes();
    }

    /**
     * The entry is written only when running as device owner. Otherwise the Bundle is empty and
     * the Bundle constructor leaves the policy null.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();

        if (DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
            bundle.putSerializable("account_modify_data", accountModifyData);
        }

        return bundle;
    }

    public void showAddAccountNotification(int id, String msg) {
        Intent intent = new Intent();
        // Opens the system add-account settings screen. The id and message travel as extras, and
        // the message is also passed to the notification helper.
        intent.setAction("android.settings.ADD_ACCOUNT_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("notifyId", id);
        intent.putExtra("notifyMessage", msg);

        NotificationHelper.notifyWorkAccountMessage(context, intent, msg);
    }

    public void sendAccountNotificationAsync(final int flag, final String msg) {
        // Sends only from Oreo on and only as device owner; a bind failure is logged and the
        // notification is dropped.
        if (DeviceCapabilities.isOreoOrLater() && DeviceOwnerUtil.isDeviceOwnerApp2(this.context)) {
            try {
                ServiceConnector.getInstance().execute(
                        false,
                        iProfileOwnerService -> AccountRestrictionManager.notifyRemote(flag, msg, iProfileOwnerService)
                );
            } catch (BindServiceException e) {
                Logger.error(e.getMessage());
            }
        }
    }

    public void syncAccountPolicy() {
        if (DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
            // Device-type policy is applied here directly, while profile-type policy is sent to
            // the profile-owner service so the work profile can apply it.
            if (accountModifyData.getType() == AccountType.ManagedDevice) {
                this.applyAccountPolicy();
            } else if (accountModifyData.getType() == AccountType.ManagedProfile) {
                Bundle bundle = this.toBundle();

                // Below Oreo the bundle is built but never sent.
                if (DeviceCapabilities.isOreoOrLater()) {
                    try {
                        ServiceConnector.getInstance().execute(
                                false,
                                iProfileOwnerService -> AccountRestrictionManager.sendBundleRemote(bundle, iProfileOwnerService)
                        );
                    } catch (BindServiceException e) {
                        Logger.error(e.getMessage());
                    }
                }
            }
        }
    }

    public void applyAccountRestrictions() {
        // Runs only inside a managed profile; anywhere else it returns without touching any
        // setting.
        if (!DeviceOwnerUtil.isManagedProfile(context)) {
            return;
        }

        // The parent-level Google step runs before the profile-level policy, and only for an
        // organization-owned profile whose policy is of device type.
        if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context) && accountModifyData.getType() == AccountType.ManagedDevice) {
            restrictGoogleAccounts();
        }

        applyAccountPolicy();
    }

    /**
     * Counterpart of toBundle, used where the policy arrives from the device-owner side.
     */
    public AccountRestrictionManager(Context context, Bundle bundle) {
        super(context);
        allAccountsRestriction = RestrictionMode.AllAccount;
        googleOnlyRestriction = RestrictionMode.GoogleOnly;
        defaultForProfile = allAccountsRestriction;
        defaultRestriction = defaultForProfile;

        if (DeviceOwnerUtil.isManagedProfile(context) && bundle != null) {
            this.context = context;

            try {
                // Any failure, including a wrong cast, is logged and leaves the policy null.
                accountModifyData = (AccountModifyData) bundle.getSerializable("account_modify_data");
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
    }

    private enum RestrictionMode {
        GoogleOnly,
        AllAccount
    }

    public enum AccountType {
        ManagedDevice,
        ManagedProfile
    }
}
