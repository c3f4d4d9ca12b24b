/*
 * Applies or clears a setting that limits which Google accounts the Play Store package may use in
 * the work profile. execute first records the flag with WorkGooglePlayAccountPolicy. It then
 * either writes the setting locally or, when the device is neither personal-profile-only nor an
 * organization-owned profile owner, sends it through a bound profile-owner service. reset undoes
 * both paths, and execute also calls it when the flag is false.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.work;

import android.content.Context;
import android.text.TextUtils;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedSetting;
import com.syneren.android.mdm.control.BindServiceException;

import app.deviceadmin.ManagerCallbackAdapter;
import app.util.AppUtil;
import app.util.DeviceOwnerUtil;

import com.syneren.android.mdm.control.ServiceConnector;

import org.json.JSONObject;

import policy.WorkGooglePlayAccountPolicy;

/**
 * Work Profile Google Play Managed Account Setting
 */
public class WorkGooglePlayManagedAccountSetting extends AbstractManagedSetting {
    final String allowedAccountsKey = "allowed_accounts";
    final String playStorePackage = "com.android.vending";

    public WorkGooglePlayManagedAccountSetting(Context context) {
        super(context);
    }

    @Override
    public boolean execute(ProfileContentItem item, JSONObject jsonObj, boolean disabled) {
        // The flag is stored before either branch, so it stays recorded even if binding the
        // service later fails.
        WorkGooglePlayAccountPolicy.setWorkGooglePlayManagedAccountEnabled(context, disabled);

        if (disabled) {
            // In these two modes the value is written directly as an app setting, with no service
            // binding.
            if (DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
                String account = DeviceOwnerUtil.getDisplayAccountName(context);
                AppUtil.putStringSetting(context, playStorePackage, allowedAccountsKey, account);
            } else {
                // When no work Play account name is stored, the rule value is whatever
                // service.fetchStatus returns. Its callback sets a default work account name and
                // then stores the received string as the work Play account name.
                String account = DeviceOwnerUtil.getAfwWorkPlayAccountName(context);
                try {
                    ServiceConnector.getInstance().runWithService(false, (service) -> {
                        service.addRule(playStorePackage, allowedAccountsKey, TextUtils.isEmpty(account) ? service.fetchStatus(new ManagerCallbackAdapter() {
                            @Override
                            public void onMessageReceived(String s) {
                                DeviceOwnerUtil.setDefaultWorkAccountName(context);
                                DeviceOwnerUtil.setWorkPlayAccountName(context, s);
                            }
                        }) : account);
                    });
                } catch (BindServiceException e) {
                    // A failed bind is only logged; execute still returns true.
                    e.printStackTrace();
                }
            }
        } else {
            reset();
        }

        // Returns true on every path, including after a logged bind failure.
        return true;
    }

    @Override
    public void reset() {
        WorkGooglePlayAccountPolicy.setWorkGooglePlayManagedAccountEnabled(context, false);

        if (DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            AppUtil.removeSetting(context, playStorePackage, allowedAccountsKey);
        } else {
            try {
                // On the service path the key is cleared with setProperty, given only the package
                // and key; a bind failure is only logged.
                ServiceConnector.getInstance().runWithService(false, (service) -> service.setProperty(playStorePackage, allowedAccountsKey));
            } catch (BindServiceException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void saveUri(String profileUri) {

    }

    @Override
    public void resetUri() {

    }
}
