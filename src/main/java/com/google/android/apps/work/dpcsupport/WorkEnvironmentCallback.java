package com.google.android.apps.work.dpcsupport;

/**
 * An abstract class for receiving callbacks while the working environment is set up.
 *
 * <p>Subclasses should override the methods of interest to receive progress updates.
 */
public abstract class WorkEnvironmentCallback {

    /**
     * Called when an error occurred during the environment setup.
     */
    public abstract void onError(SetupError error);

    /**
     * An error occurred during the environment setup and the cause of the problem is available. By
     * default calls {@link #onError(SetupError)} with the same SetupError.
     */
    public void onErrorWithCause(SetupError error, Throwable t) {
        // Subclasses overriding only onError still receive every failure, but the Throwable is
        // dropped unless this method is overridden as well.
        onError(error);
    }

    /**
     * Reports progress during the environment setup.
     *
     * @param progress the current progress
     */
    public void onProgress(float progress) {
        // Default no-op.
    }

    /**
     * Called when the working environment has been prepared successfully.
     */
    public abstract void onSuccess();

    /**
     * Possible error cases for the onError callback. Further details of
     * the cause of an error may be available in onErrorWithCause.
     */
    public enum SetupError {
        PLAY_STORE_NOT_FOUND,
        PLAY_STORE_OUTDATED,
        PLAY_STORE_DOWNLOAD_FAILED,
        PLAY_STORE_DOWNLOAD_TIMEOUT,
        PLAY_STORE_INSTALL_FAILED,
        PLAY_STORE_SIGNATURE_MISMATCH,
        PLAY_SERVICES_NOT_FOUND,
        PLAY_SERVICES_OUTDATED,
        PLAY_SERVICES_PACKAGE_UPDATE_FAILED,
        PLAY_SERVICES_SESSION_NOT_FOUND,
        PLAY_SERVICES_UPDATE_CONNECTION_FAILED,
        PLAY_SERVICES_UPDATE_REMOTE_FAILURE,
        PLAY_SERVICES_UPDATE_TIMEOUT,
        PLAY_SERVICES_UPDATE_FAILED_TO_START,
        FAILED_TO_CONNECT_TO_WORK_ACCOUNT_API,
        /**
         * Returned by WorkAuthenticatorEnabler when the "com.google.work" authenticator type does
         * not appear within four minutes of awake time after enabling.
         */
        ENABLE_WORK_ACCOUNT_AUTHENTICATOR_TIMEOUT,
        FAILED_TO_REMOVE_ENROLLER_ACCOUNT,
        CHECKIN_TIMEOUT,
        CHECKIN_COMPLETE_BUT_NO_ANDROID_ID_FOUND,
        /**
         * Distinct from AccountRemovalCallback.RemovalError.FAILED_PRECONDITION; the two enums do
         * not share constants.
         */
        FAILED_PRECONDITION,
        EXCEPTION
    }
}
