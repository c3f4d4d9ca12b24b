package com.google.android.apps.work.dpcsupport;

/**
 * An abstract class for receiving callbacks during {@link WorkAccountRemover#removeAccounts}.
 *
 * <p>Subclasses should override the methods of interest to receive progress updates.
 */
public abstract class AccountRemovalCallback {

    /**
     * Account removal failed, because an error occurred removing an account, or because the
     * environment was not prepared before the call to {@link WorkAccountRemover#removeAccounts}.
     *
     * <p>Note that this error may have left some accounts partially removed.
     */
    public abstract void onError(RemovalError error);

    /**
     * Account removal failed and the state of the failure is available. By default calls {@link
     * #onError} with the same RemovalError.
     */
    public void onErrorWithCause(RemovalError error, Throwable cause) {
        // Subclasses that override only onError still receive every failure, but the cause is
        // dropped unless this method is overridden.
        onError(error);
    }

    /**
     * Work accounts removed successfully
     */
    public abstract void onSuccess();

    /** Possible error cases for the #onError callback. */
    public enum RemovalError {
        /**
         * FAILED_PRECONDITION covers missing or outdated Play Services. EXCEPTION_REMOVING_ACCOUNT
         * means at least one account was not removed.
         */
        EXCEPTION_REMOVING_ACCOUNT, FAILED_PRECONDITION
    }
}
