/*
 * Removes Google-type accounts whose names have no "@". For each such account,
 * removeEnrollerAccounts calls removeEnrollerAccount up to 50 times, sleeping 10 seconds after
 * each failed attempt; the first account that never succeeds makes the whole call return false.
 * Each attempt checks ownership and account restrictions, then runs the removal on an AsyncTask
 * and blocks up to 30 seconds for its result. One account can therefore hold the calling thread
 * for roughly 50 × (30 s + 10 s) = 2000 s.
 */
package com.google.android.apps.work.dpcsupport;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.UserManager;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** Removes enroller accounts from the device. */
class EnrollerAccountRemover {

  private static final String TAG = "dpcsupport";

  /**
   * 10 seconds expressed in milliseconds, 10000.
   */
  private static final long SLEEP_INTERVAL_MS =
      (int) TimeUnit.MILLISECONDS.convert(10, TimeUnit.SECONDS);

  private final DeviceOwnerChecker deviceOwnerChecker;
  private final Context context;
  private final DevicePolicyManager devicePolicyManager;
  private final UserManager userManager;

  EnrollerAccountRemover(Context context) {
    this.context = context;
    this.deviceOwnerChecker = new DeviceOwnerChecker(context);
    this.devicePolicyManager =
        (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    this.userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
  }

  /**
   * Returns false without trying when the app is neither device owner nor organization-owned with
   * a managed profile, when policy disables management of "com.google" accounts, or when
   * DISALLOW_MODIFY_ACCOUNTS is set. These checks repeat on every retry, so a restriction lifted
   * between attempts lets a later attempt proceed.
   */
  private boolean removeEnrollerAccount(final Account account) {
    if (!deviceOwnerChecker.isDeviceOwner()
        && !deviceOwnerChecker.isOrganizationOwnedWithManagedProfile()) {
      Log.e(TAG, "Cannot remove enroller accounts when not device owner or COPE.");
      return false;
    }
    if (Arrays.asList(devicePolicyManager.getAccountTypesWithManagementDisabled())
        .contains("com.google")) {
      Log.e(TAG, "Cannot remove enroller accounts if Google account management is disabled");
      return false;
    }
    if (userManager.hasUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS)) {
      Log.e(TAG, "Cannot remove enroller accounts disallowed modifying accounts");
      return false;
    }
    AsyncTask<Account, Void, Boolean> task =
      new AsyncTask<Account, Void, Boolean>() {
        @Override
        protected Boolean doInBackground(Account... accounts) {
          Account account = accounts[0];
          try {
            Bundle result =
                GoogleAuthUtil.removeAccount(context, account);
            // The removal outcome is read from the "booleanResult" key of the returned Bundle.
            return result.getBoolean("booleanResult");
          } catch (GoogleAuthException | IOException e) {
            Log.e(TAG, "Failed to remove enroller account: " + account.name, e);
            return false;
          }
        }
      }.execute(account);
    try {
      // Blocks the calling thread for at most 30 seconds while doInBackground runs.
      return task.get(30, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      // Restores the interrupt flag so callers higher up can still see the interruption.
      Thread.currentThread().interrupt();
      Log.e(TAG, "Failed to remove enroller account - thread interrupted", e);
    } catch (ExecutionException e) {
      Log.e(TAG, "Failed to remove enroller account - failed", e);
    } catch (TimeoutException e) {
      Log.e(TAG, "Failed to remove enroller account - timed out", e);
      // Asks the background task to stop, interrupting it if it is running, since no one will read
      // its result.
      task.cancel(true);
    }
    // Every failure path ends here, and the caller treats false as an attempt worth retrying.
    return false;
  }

  /**
   * Removes any enroller accounts.
   *
   * @return {@code true} if succeeds
   */
  boolean removeEnrollerAccounts() {
    AccountManager accountManager = AccountManager.get(context);

    Account[] googleAccounts = accountManager.getAccountsByType("com.google");

    // With no accounts, or only names containing "@", the loop does nothing and the method returns
    // true.
    for (Account account : googleAccounts) {
      if (account.name.contains("@")) {
        Log.w(TAG, "Skipping removal of non-enroller account: " + account.name);
        continue;
      }
      Log.i(TAG, "Removing enroller account: " + account.name);

      // Retry removal with a pause between attempts.
      boolean removed = false;
      // If the third attempt succeeds, the loop ends after two sleeps, about 20 seconds plus the
      // time of the attempts.
      for (int i = 0; i < 50 && !removed; i++) {
        removed = removeEnrollerAccount(account);
        if (i < 50 && !removed) {
          SystemClock.sleep(SLEEP_INTERVAL_MS);
        }
      }
      // Stops at the first account that could not be removed; later accounts are not tried.
      if (!removed) {
        return false;
      }
    }
    return true;
  }
}
