/*
 * Runs work account operations (adding an account, enabling the authenticator, removing an
 * account) through the work account client, trying each up to five times with a one-second pause
 * after each failed attempt. Each attempt blocks the calling thread while it waits on the returned
 * task, for up to 20 seconds when adding and 5 seconds otherwise. Errors raised while waiting are
 * only logged, so success is always judged from the task's own state afterwards.
 */
package com.google.android.apps.work.dpcsupport;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import com.google.android.gms.auth.account.WorkAccount;
import com.google.android.gms.auth.account.WorkAccountClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Performs work account operations, retrying each a few times. */
class WorkAccountHelper {

    /** Waiting time between failed attempts. */
    private static final long retryDelayMillis = TimeUnit.SECONDS.toMillis(1);

    private final WorkAccountClient client;
    private AccountManager accountManager;

    WorkAccountHelper(Context context) {
        client = WorkAccount.getClient(context);
        accountManager = AccountManager.get(context);
    }

    /**
     * Blocks for at most timeoutInSeconds seconds. On a timeout the task may still be running, so
     * isSuccessful() returns false and the caller treats the attempt as failed.
     */
    private void waitForResult(Task<?> task, int timeoutInSeconds) {
        try {
            Tasks.await(task, timeoutInSeconds, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException exception) {
            if (exception instanceof InterruptedException) {
                // Catching InterruptedException clears the thread's interrupt flag, so it is set
                // again here to keep the interrupt visible to the thread's owner.
                Thread.currentThread().interrupt();
            }
            Log.e("dpcsupport", "Attempt failed with ", exception);
        }
    }

    private Account findWorkAccount() {
        // If several work accounts exist, only the first one returned is used.
        Account[] accounts = accountManager.getAccountsByType("com.google.work");
        if (accounts != null && accounts.length != 0) {
            return accounts[0];
        }
        return null;
    }

    Account addWorkAccount(String googlePlayToken) throws Exception {
        // A work account that already exists stops the add before any attempt is made.
        if (findWorkAccount() != null) {
            throw new IllegalStateException("Trying to add another Managed Google Play Account");
        }
        // Attempts are numbered 0 to 4; the worst case is about five 20-second waits plus the
        // one-second pauses.
        for (int i = 0; i < 5; i++) {
            Log.i("dpcsupport", String.format("Adding work account, attempt %d", i));
            Task<Account> getAccountTask = client.addWorkAccount(googlePlayToken);
            waitForResult(getAccountTask, 20);
            if (getAccountTask.isSuccessful()) {
                return getAccountTask.getResult();
            } else {
                // Check whether the work account was still added before going further.
                Account workAccount = findWorkAccount();
                if (workAccount != null) {
                    Log.i("dpcsupport", "Work account is found: " + workAccount);
                    return workAccount;
                }
                // The task's exception is thrown only on the last attempt, i == 4. A timed-out
                // task is not complete, so getException() gives null and the loop carries on to
                // return null.
                Exception exception = getAccountTask.getException();
                if (i == 4 && exception != null) {
                    throw exception;
                }
                SystemClock.sleep(retryDelayMillis);
            }
        }
        // Reached only when the last attempt failed and no exception was available to throw.
        return null;
    }

    /**
     * Reports nothing back: after five failed 5-second attempts it simply returns, so callers must
     * check separately that the authenticator became registered.
     */
    void enableAuthenticator() {
        for (int i = 0; i < 5; i++) {
            Log.i("dpcsupport", String.format("Enabling work authenticator, attempt %d", i));
            Task<Void> enableResult = client.setWorkAuthenticatorEnabled(true);
            waitForResult(enableResult, 5);
            if (enableResult.isSuccessful()) {
                return;
            } else {
                SystemClock.sleep(retryDelayMillis);
            }
        }
    }

    /**
     * Removes the given work account, retrying on failure.
     *
     * @param account The account to be removed
     * @return true if removal succeeded; false if every attempt failed.
     */
    boolean removeAccount(final Account account) {
        // Same retry pattern as enabling: returns true on the first successful attempt, and false
        // after five failures, each followed by a one-second pause.
        for (int i = 0; i < 5; i++) {
            Log.i("dpcsupport",
                    String.format("Removing work account %s, attempt %d", account.name, i));
            Task<Void> removeResult = client.removeWorkAccount(account);
            waitForResult(removeResult, 5);
            if (removeResult.isSuccessful()) {
                return true;
            } else {
                SystemClock.sleep(retryDelayMillis);
            }
        }
        return false;
    }
}
