/*
 * Removes every account of the work type after checking that Play Services is installed and meets
 * the given minimum version, then reports the result once to the callback. Each account goes
 * through the helper's retrying removal, and a single failed removal makes the whole call report
 * EXCEPTION_REMOVING_ACCOUNT. Unlike adding an account, this path does not check the Play Store or
 * the authenticator.
 */
package com.google.android.apps.work.dpcsupport;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

public class WorkAccountRemover {
    private final WorkAccountHelper accountHelper;
    private final Context context;
    /**
     * Replaced on each removeAccounts call; the notify methods read it to deliver that call's
     * result.
     */
    private AccountRemovalCallback callback;

    WorkAccountRemover(Context context) {
        this(context, new WorkAccountHelper(context));
    }

    WorkAccountRemover(Context context, WorkAccountHelper accountHelper) {
        this.context = context;
        this.accountHelper = accountHelper;
    }

    void removeAccounts(int minimumPlayServicesVersion, AccountRemovalCallback callback) {
        this.callback = callback;
        PlayVersionChecker playVersionChecker = new PlayVersionChecker(context);
        // Installation is checked before the version, so a missing Play Services is reported as
        // not installed rather than outdated; both cases report FAILED_PRECONDITION with a cause.
        if (!playVersionChecker.isPlayServicesInstalled()) {
            Log.e("dpcsupport", "Play Services not installed.");
            notifyErrorWithCause(
                    AccountRemovalCallback.RemovalError.FAILED_PRECONDITION,
                    new IllegalStateException("Play Services not installed"));
            return;
        }

        if (!playVersionChecker.isPlayServicesVersionSufficient(minimumPlayServicesVersion)) {
            Log.e(
                    "dpcsupport",
                    "Play Services not up to date. Call ensureWorkingEnvironment before removing"
                            + " accounts.");
            notifyErrorWithCause(
                    AccountRemovalCallback.RemovalError.FAILED_PRECONDITION,
                    new IllegalStateException(
                            "Play Services not up to date. Call ensureWorkingEnvironment before"
                                    + " removing accounts."));
            return;
        }

        // The account list is read once, so only the accounts present at this moment are removed.
        Account[] accounts =
                AccountManager.get(context)
                        .getAccountsByType("com.google.work");
        if (allAccountsRemoved(accounts)) {
            notifyRemoved();
        } else {
            // No cause is attached, because the helper reports each removal only as true or false.
            notifyError(AccountRemovalCallback.RemovalError.EXCEPTION_REMOVING_ACCOUNT);
        }
    }

    /**
     * Remove one or more {@link android.accounts.Account}s.
     *
     * @return true if all accounts were removed successfully, false if any removals failed.
     */
    private boolean allAccountsRemoved(Account[] accounts) {
        if (accounts.length == 0) {
            // No accounts to remove counts as success.
            return true;
        }
        boolean allRemoved = true;
        for (Account account : accounts) {
            // The non-short-circuit &= still tries every account after one fails. For example,
            // results true, false, true give false, and the third removal still runs.
            allRemoved &= accountHelper.removeAccount(account);
        }
        return allRemoved;
    }

    private void notifyRemoved() {
        callback.onSuccess();
    }

    private void notifyError(AccountRemovalCallback.RemovalError error) {
        callback.onError(error);
    }

    private void notifyErrorWithCause(
            AccountRemovalCallback.RemovalError error, Exception cause) {
        callback.onErrorWithCause(error, cause);
    }
}
