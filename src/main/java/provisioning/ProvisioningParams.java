package provisioning;

/**
 * The screen that runs a registration (InputActivity), as RegisterScenario and ProvisioningManager
 * drive it.
 */
public interface ProvisioningParams {

    /**
     * Called with false when the scenario starts: input is blocked behind the progress dialog.
     */
    void setInputEnabled(boolean enabled);

    /**
     * The message of the step now running.
     */
    void showProgress(String message);

    /**
     * The scenario needs the work profile: start managed-profile provisioning. The outcome comes
     * back as the PROFILE_OWNER_PROVISIONING_COMPLETE broadcast.
     */
    void startCreateWorkArea();

    /**
     * The server refused the initial setting profile because a Syneren account is needed.
     */
    void onInitialSettingRejected();

    /**
     * A step failed; the scenario has stopped.
     */
    void onError(String message);

    /**
     * All steps finished. The message is the account notice, or null.
     */
    void onComplete(boolean success, String message);

    /**
     * The final step has been waiting long for the server.
     */
    void onTaskEvent();
}
