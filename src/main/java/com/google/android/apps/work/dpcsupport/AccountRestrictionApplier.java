/*
 * Turns the stored whitelists into per-account-type device policy. Each run checks that the app is
 * device or profile owner, reads the admin component and both whitelists from one
 * shared-preferences file, asks AuthenticatorTypeReader for the installed account types, and
 * enables or disables account management for each one. Nothing is cached between runs, so a task
 * created once reflects later preference changes and package installs.
 */
package com.google.android.apps.work.dpcsupport;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.Set;

/** Class for applying account management restrictions to the DPC. */
public class AccountRestrictionApplier {

  private static final String TAG = "dpcsupport";

  private final Context context;

  public AccountRestrictionApplier(Context context) {
    this.context = context;
  }

  private Context getContext() {
    return context;
  }

  private void applyAccountRestrictions(
      ComponentName admin,
      Set<String> packageWhitelist,
      Set<String> accountTypeWhitelist,
      Map<String, String> authenticatorTypes) {
    DevicePolicyManager devicePolicyManager =
        (DevicePolicyManager) getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);

    for (Map.Entry<String, String> authenticator : authenticatorTypes.entrySet()) {
      String accountType = authenticator.getKey();
      // A type is allowed if its authenticator package is in the package whitelist or the type
      // itself is in the account-type whitelist. Example: packages {com.example.auth}, types null;
      // entry com.example → com.example.auth is allowed, entry other.type → other.pkg is disabled.
      // An empty, non-null set matches nothing.
      final boolean isAllowed =
         (packageWhitelist == null && accountTypeWhitelist == null)
         || (packageWhitelist != null && packageWhitelist.contains(authenticator.getValue()))
         || (accountTypeWhitelist != null && accountTypeWhitelist.contains(accountType));
      // Only types of installed authenticators are touched; types absent from authenticatorTypes
      // keep whatever setting they had.
      devicePolicyManager.setAccountManagementDisabled(admin, accountType, !isAllowed);
      Log.i(
          TAG,
          String.format(
              "account management for type %s: %s",
              accountType, isAllowed ? "ENABLED" : "DISABLED"));
    }
  }

  private ComponentName loadAdminComponent() {
    String adminComponentName =
        getContext()
            .getSharedPreferences(
                "com.google.android.apps.work.dpcsupport.AccountManagementWhitelistEnforcer",
                Context.MODE_PRIVATE)
            .getString("key_admin_component", null);
    // A missing key gives null, and ComponentName.unflattenFromString also returns null for a
    // string it cannot parse.
    return adminComponentName != null
        ? ComponentName.unflattenFromString(adminComponentName)
        : null;
  }

  /**
   * getStringSet returns null when the key is absent, which differs from an empty set: null leaves
   * this list out of the check, while an empty set allows nothing through it.
   */
  private Set<String> loadAccountWhitelist() {
    return getContext()
        .getSharedPreferences(
            "com.google.android.apps.work.dpcsupport.AccountManagementWhitelistEnforcer",
            Context.MODE_PRIVATE)
        .getStringSet("key_account_management_whitelist", null);
  }

  private Set<String> loadPackageWhitelist() {
    return getContext()
        .getSharedPreferences(
            "com.google.android.apps.work.dpcsupport.AccountManagementWhitelistEnforcer",
            Context.MODE_PRIVATE)
        .getStringSet("key_package_whitelist", null);
  }

  /** Returns a fresh {@link Runnable} for enforcing the account management restrictions. */
  public Runnable createEnforcementTask(final AuthenticatorTypeReader typeLoader) {
    // The owner state, the whitelists and the current account types are queried on every run.
    return new Runnable() {

      @Override
      public void run() {

        if (!new DeviceOwnerChecker(getContext()).isDeviceOrProfileOwner()) {
          Log.e(
              TAG,
              "Unable to enforce account management whitelist: caller is not device/profile owner");
          return;
        }

        ComponentName admin = loadAdminComponent();
        Set<String> packageWhitelist = loadPackageWhitelist();
        Set<String> accountTypeWhitelist = loadAccountWhitelist();

        // Without an admin, or with neither list stored, nothing is changed, so the existing
        // policy stays.
        if (admin == null || (packageWhitelist == null && accountTypeWhitelist == null)) {
          Log.w(TAG, "Account management whitelist has not been set up");
          return;
        }
        Map<String, String> authenticatorTypes = typeLoader.getAuthenticatorTypes(getContext());
        applyAccountRestrictions(
                admin, packageWhitelist, accountTypeWhitelist, authenticatorTypes);
      }
    };
  }
}
