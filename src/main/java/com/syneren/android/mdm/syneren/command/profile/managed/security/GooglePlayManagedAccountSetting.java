/*
 * Limits the Play Store app to the device's managed account. When enabled, it records the flag and
 * writes the display account name under the allowed_accounts key of the com.android.vending
 * package settings. When disabled, it delegates to reset, which clears the flag and removes that
 * key. Both paths do nothing on personal-profile-only or organization-owned profile owner setups,
 * and execute still returns true there.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.security;

import android.content.Context;

import policy.GooglePlayManagedAccountPolicy;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedSetting;

import app.util.AppUtil;
import app.util.DeviceOwnerUtil;

import org.json.JSONObject;

/*
 * Sets Google Play managed account.
 */
public class GooglePlayManagedAccountSetting extends AbstractManagedSetting {
    /**
     * The key and the package are used together for both the AppUtil write and the removal, so
     * reset removes exactly what execute wrote.
     */
    final String allowedAccountsKey = "allowed_accounts";
    final String vendingPackage = "com.android.vending";

    public GooglePlayManagedAccountSetting(Context context) {
        super(context);
    }

    @Override
    public boolean execute(ProfileContentItem profileContentItem, JSONObject jsonObject, boolean enabled) {
        if (DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            return true;
        }

        GooglePlayManagedAccountPolicy.setGooglePlayManagedAccountEnabled(context, enabled);
        if (enabled) {
            // The account name is read when execute runs, so a later account change is not applied
            // until execute runs again.
            String accountName = DeviceOwnerUtil.getDisplayAccountName(context);
            AppUtil.putStringSetting(context, vendingPackage, allowedAccountsKey, accountName);
        } else {
            reset();
        }
        return true;
    }

    @Override
    public void reset() {
        if (DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            return;
        }

        GooglePlayManagedAccountPolicy.setGooglePlayManagedAccountEnabled(context, false);
        AppUtil.removeSetting(context, vendingPackage, allowedAccountsKey);
    }

    @Override
    public void resetUri() {
        
    }

    @Override
    public void saveUri(String uri) {
        
    }
}
