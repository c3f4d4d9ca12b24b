/*
 * Adds one managed Google Play work account from a token, after a fixed series of checks: the
 * token is not empty, the Play Store and Play Services are installed and recent enough, and the
 * work authenticator is registered. The first check that fails reports one failure to the listener
 * and stops the call. When every check passes, the helper adds the account and the listener
 * receives either that account or a failure. The listener is kept in a field so the report methods
 * can reach it, and each call replaces the one from the previous call.
 */
package com.google.android.apps.work.dpcsupport;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

class WorkAccountAdder {
    private final Context context;
    private final ComponentName adminComponent;
    private final WorkAccountHelper accountHelper;
    private final DeviceOwnerChecker preconditionChecker;
    /**
     * Set at the start of each addAccount call and read by the three report methods; it stays null
     * until the first call.
     */
    private AddAccountListener callback;

    /**
     * Builds its own helper from the context; the three-argument form lets a caller pass in a
     * helper instead.
     */
    WorkAccountAdder(Context context, ComponentName adminComponent) {
        this(context, adminComponent, new WorkAccountHelper(context));
    }

    WorkAccountAdder(
            Context context, ComponentName adminComponent, WorkAccountHelper accountHelper) {
        this.context = context;
        this.adminComponent = adminComponent;
        this.accountHelper = accountHelper;
        this.preconditionChecker = new DeviceOwnerChecker(context);
    }

    void addAccount(String googlePlayToken, int minimumPlayServicesVersion,
                    AddAccountListener callback) {
        // Stored before any check so that even the empty-token failure can be delivered through
        // it.
        this.callback = callback;
        // TextUtils.isEmpty treats both null and "" as empty, so either one reports EMPTY_TOKEN
        // through onFailure, with no cause.
        if (TextUtils.isEmpty(googlePlayToken)) {
            Log.e("dpcsupport", "Token may not be empty");
            reportError(AddAccountListener.AddAccountStatus.EMPTY_TOKEN);
            return;
        }

        PlayVersionChecker playVersionChecker = new PlayVersionChecker(context);
        // The two installed checks come before the two version checks, so a missing app is
        // reported as not installed rather than outdated; all four report FAILED_PRECONDITION and
        // differ only in their cause's message.
        if (!playVersionChecker.isPlayStoreInstalled()) {
            Log.e("dpcsupport", "Play Store not installed.");
            reportErrorWithCause(
                    AddAccountListener.AddAccountStatus.FAILED_PRECONDITION,
                    new IllegalStateException("Play Store not installed."));
            return;
        }

        if (!playVersionChecker.isPlayServicesInstalled()) {
            Log.e("dpcsupport", "Play Services not installed.");
            reportErrorWithCause(
                    AddAccountListener.AddAccountStatus.FAILED_PRECONDITION,
                    new IllegalStateException("Play Services not installed."));
            return;
        }

        if (!playVersionChecker.isPlayStoreVersionSufficient()) {
            Log.e(
                    "dpcsupport",
                    "Play Store not up to date. Call ensureWorkingEnvironment before adding an account.");
            reportErrorWithCause(
                    AddAccountListener.AddAccountStatus.FAILED_PRECONDITION,
                    new IllegalStateException("Play Store not up to date."));
            return;
        }

        if (!playVersionChecker.isPlayServicesVersionSufficient(minimumPlayServicesVersion)) {
            Log.e(
                    "dpcsupport",
                    "Play Services not up to date. Call ensureWorkingEnvironment before adding an"
                            + " account.");
            reportErrorWithCause(
                    AddAccountListener.AddAccountStatus.FAILED_PRECONDITION,
                    new IllegalStateException("Play Services not up to date."));
            return;
        }

        // The enabler is used here only to check that the authenticator is registered; it does not
        // enable it, which is why the log points the caller to ensureWorkingEnvironment.
        WorkAuthenticatorEnabler workAuthenticatorEnabler =
                new WorkAuthenticatorEnabler(
                        context, adminComponent, preconditionChecker, accountHelper);

        if (!workAuthenticatorEnabler.isWorkAuthenticatorEnabled()) {
            Log.e("dpcsupport", "Work account authenticator has not been enabled."
                    + " Call ensureWorkingEnvironment before adding an account.");
            reportErrorWithCause(
                    AddAccountListener.AddAccountStatus.FAILED_PRECONDITION,
                    new IllegalStateException("Work account authenticator has not been enabled."));
            return;
        }

        Account account;
        try {
            // Any exception from the helper becomes EXCEPTION_ADDING_ACCOUNT with that cause,
            // including its IllegalStateException when a work account already exists and the task
            // exception rethrown after the last attempt.
            account = accountHelper.addWorkAccount(googlePlayToken);
        } catch (Exception exception) {
            reportErrorWithCause(
                    AddAccountListener.AddAccountStatus.EXCEPTION_ADDING_ACCOUNT, exception);
            return;
        }
        // The helper returns null when its last attempt failed without an exception, for example
        // after a timeout; this is reported with the same status but no cause.
        if (account != null) {
            Log.i("dpcsupport", "Work account added.");
            reportSuccess(account);
        } else {
            reportError(AddAccountListener.AddAccountStatus.EXCEPTION_ADDING_ACCOUNT);
        }
    }

    private void reportError(AddAccountListener.AddAccountStatus error) {
        callback.onFailure(error);
    }

    private void reportErrorWithCause(AddAccountListener.AddAccountStatus error, Exception cause) {
        callback.onFailureWithCause(error, cause);
    }

    private void reportSuccess(Account account) {
        callback.onAccountReady(account, "");
    }
}
