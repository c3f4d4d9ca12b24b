/*
 * Turns off content sync for every Google-type account whose name has no "@", but only when this
 * app is device owner. It first collects those accounts, then walks all sync adapters registered
 * for the "com.google" account type and marks each collected account as not syncable for each
 * adapter's authority.
 */
package com.google.android.apps.work.dpcsupport;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Disables {@link ContentResolver} sync for enroller accounts on the device.
 */
public class AccountSyncDisabler {

  private static final String TAG = "dpcsupport";

  private final AccountManager accountManager;
  private final DeviceOwnerChecker deviceOwnerChecker;

  public AccountSyncDisabler(Context context) {
    this.accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
    this.deviceOwnerChecker = new DeviceOwnerChecker(context);
  }

  public void disableEnrollerAccountSync() {
    if (!isDeviceOwner()) {
      // Only the device owner disables enroller account sync.
      return;
    }
    List<Account> enrollerAccounts = getEnrollerAccounts();
    if (enrollerAccounts.isEmpty()) {
      return;
    }
    Log.i(TAG, "Attempt to disable sync of enroller accounts");
    // Adapters for other account types are ignored; with 3 matching adapters and 2 accounts,
    // setIsSyncable runs 6 times.
    for (SyncAdapterType syncAdapterType : ContentResolver.getSyncAdapterTypes()) {
      if ("com.google".equals(syncAdapterType.accountType)) {
        for (Account account : enrollerAccounts) {
          Log.i(
              TAG,
              "Disabling account " + account.name + " from syncing " + syncAdapterType.authority);
          // A syncable value of 0 marks this account and authority pair as not syncable.
          ContentResolver.setIsSyncable(account, syncAdapterType.authority, 0);
        }
      }
    }
  }

  private boolean isDeviceOwner() {
    return deviceOwnerChecker.isDeviceOwner();
  }

  /**
   * Keeps only "com.google" accounts whose name lacks "@", logging each skipped name; when none
   * remain the list is empty and the caller returns before touching any adapter.
   */
  private List<Account> getEnrollerAccounts() {
    Account[] googleAccounts = accountManager.getAccountsByType("com.google");
    List<Account> filteredAccounts = new ArrayList<>();
    for (Account account : googleAccounts) {
      if (account.name.contains("@")) {
        Log.w(TAG, "Skipping disable sync for non-enroller account: " + account.name);
        continue;
      }
      filteredAccounts.add(account);
    }
    return filteredAccounts;
  }
}
