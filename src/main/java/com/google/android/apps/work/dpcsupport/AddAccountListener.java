package com.google.android.apps.work.dpcsupport;

import android.accounts.Account;

/**
 * An abstract class for receiving the outcome of
 * {@link DpcAccountManager#addAndroidForWorkAccount(String, AddAccountListener)}. Each add reports
 * exactly one outcome: {@link #onAccountReady} or a failure.
 */
public abstract class AddAccountListener {

    /**
     * Called when the work account has been added.
     *
     * @param account the added "com.google.work" account
     * @param hint extra text from the adder; WorkAccountAdder always passes an empty string
     */
    public abstract void onAccountReady(Account account, String hint);

    /**
     * Called when the work account could not be added.
     */
    public abstract void onFailure(AddAccountStatus status);

    /**
     * The account could not be added and the cause of the problem is available. By default calls
     * {@link #onFailure(AddAccountStatus)} with the same status.
     */
    public void onFailureWithCause(AddAccountStatus status, Throwable cause) {
        onFailure(status);
    }

    /** Possible failure cases for the onFailure callback. */
    public enum AddAccountStatus {
        EMPTY_TOKEN,
        FAILED_PRECONDITION,
        EXCEPTION_ADDING_ACCOUNT
    }
}
