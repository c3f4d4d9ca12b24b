/*
 * Runs the work-account reauthentication in one pass. executeReauth lifts the modify-accounts
 * restriction, requests an auth token from DeviceRegistrar, optionally stores a retry flag in
 * preferences, removes the managed Google Play account and waits up to five seconds for that, then
 * adds the work account using the token it got. A static flag blocks a second pass while one is
 * marked as running. That flag is cleared when the token request fails or when adding the account
 * reports ready or failure, while the retry flag is cleared only when the account becomes ready.
 */
package com.syneren.android.mdm.syneren;

import android.accounts.Account;
import android.content.Context;
import android.os.UserManager;

import com.google.android.apps.work.dpcsupport.AccountRemovalCallback;
import com.google.android.apps.work.dpcsupport.AddAccountListener;

import app.core.EnrollmentType;
import app.core.ManagementMode;
import app.prefs.SharedPreferences2;
import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;
import app.util.DeviceRegistrar;
import app.util.Logger;

import com.syneren.android.mdm.control.ControlServiceClient;
import kiosk.KioskController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * This class takes responsibility of executing the reauth process for the
 * Android for Work account.
 */
public class ReauthManager {

    private static final String TAG = "ReauthManager";
    private static final String PREF_RETRYREAUTH_KEY = "retry_reauth";
    /**
     * Static, so every instance shares it; it stays true from the start of executeReauth until a
     * token failure or one of the add-account callbacks.
     */
    private static boolean reauthInProgress = false;

    /**
     * Application context object.
     */
    private final Context context;

    /**
     * Constructor.
     *
     * @param context application context.
     */
    public ReauthManager(Context context) {
        this.context = context;
    }

    /**
     * Add Android for Work account.
     */
    private void addWorkAccount(final String personalEmail) {
        Logger.debug(TAG, "Start addAndroidForWorkAccount");
        DeviceOwnerUtil.addAndroidForWorkAccount(context, personalEmail, new AddAccountListener() {
            @Override
            public void onAccountReady(Account account, String token) {
                Logger.debug(TAG, "WorkAccountAddedCallback#onAccountReady()");
                setReauthRunning(false);
                clearRetryFlag();
            }

            @Override
            public void onFailure(AddAccountListener.AddAccountStatus addAccountStatus) {
                Logger.debug(TAG, "WorkAccountAddedCallback#onFailure()");
                setReauthRunning(false);
            }
        });
    }

    /**
     * Get auth-token.
     *
     * @return ApiResponse
     */
    private ApiResponse requestAuthToken() {
        Logger.debug(TAG, "authToken");
        DeviceRegistrar deviceRegistrar = new DeviceRegistrar(this.context);
        // Requests a token for the current management mode and ownership, passing 1 as the last
        // argument.
        return deviceRegistrar.obtainAuthTokenWithRetry(this.getManagementMode(), this.getDeviceOwnership(), 1);
    }

    /**
     * Restrict modifying accounts and enable the Android for Work account type.
     */
    private void restrictAccounts() {
        // Clears the DISALLOW_MODIFY_ACCOUNTS user restriction and marks the work account type as
        // not disabled, ahead of the removal and add steps in executeReauth.
        DevicePolicyUtil.clearUserRestriction(this.context, UserManager.DISALLOW_MODIFY_ACCOUNTS);

        DeviceOwnerUtil.setAccountTypeDisabled(this.context, "com.google.work", false);
    }

    /**
     * Get device ownership kind.
     *
     * @return EnrollmentType
     */
    private EnrollmentType getDeviceOwnership() {
        // The checks run in order and the first match wins; a device matching none of the four
        // checks counts as device_owner.
        if (DeviceOwnerUtil.isPersonalProfileOnly(this.context)) {
            return EnrollmentType.byod;
        } else if (DeviceOwnerUtil.isOrgOwnedProfileOwner(this.context)) {
            return EnrollmentType.cope;
        } else if (ControlServiceClient.isCompMode(this.context)) {
            return EnrollmentType.comp;
        } else if (KioskController.isDedicatedDevice(context)) {
            return EnrollmentType.dedicated;
        } else {
            return EnrollmentType.device_owner;
        }
    }

    /**
     * Get management mode.
     *
     * @return ManagementMode
     */
    private ManagementMode getManagementMode() {
        // Agrees with the first two ownership cases: both profile kinds map to managedProfile, and
        // everything else maps to managedDevice.
        if (DeviceOwnerUtil.isPersonalProfileOnly(this.context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(this.context)) {
            return ManagementMode.managedProfile;
        }

        return ManagementMode.managedDevice;
    }

    /**
     * The method to execute reauth.
     *
     * @param ignoreNetworkError when false, the reauth retry flag is stored.
     */
    public void executeReauth(boolean ignoreNetworkError) {
        // A call arriving while a pass is marked running only logs and returns.
        if (reauthInProgress) {
            Logger.verbose(TAG, "Reauth is already running.");
            return;
        }

        Logger.debug(TAG, "start executeReauth");

        this.setReauthRunning(true);
        this.restrictAccounts();

        ApiResponse obtainTokenResponse = this.requestAuthToken();
        // On a failed token request the running flag is cleared, no account is removed and no
        // retry flag is stored.
        if (obtainTokenResponse.isError()) {
            Logger.debug(TAG, "failure ReauthManager.authToken()");
            this.setReauthRunning(false);
            return;
        }

        // Stored before the account removal, so when ignoreNetworkError is false a pass that fails
        // later still leaves the flag set.
        this.setRetryFlag(ignoreNetworkError);

        final CountDownLatch latch = new CountDownLatch(1);
        Logger.debug(TAG, "Start removeManagedGooglePlayAccount");
        this.removeGooglePlayAccount(new AccountRemovalCallback() {
            @Override
            public void onError(AccountRemovalCallback.RemovalError removalError) {
                Logger.debug(TAG, "Failure removeManagedGooglePlayAccount");
                latch.countDown();
            }

            @Override
            public void onSuccess() {
                Logger.debug(TAG, "Success removeManagedGooglePlayAccount");
                latch.countDown();
            }
        });

        try {
            // Either callback releases the wait; after five seconds, or on interruption, the pass
            // continues without knowing whether the removal finished.
            latch.await(5000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        String authToken = "";
        JSONObject tokenJson = obtainTokenResponse.getJson();
        // A missing token field gives an empty string, which is still passed to addWorkAccount.
        if (tokenJson.has("authentication_token")) {
            authToken = tokenJson.optString("authentication_token", "");
        }

        // The running flag is released later by the add-account callbacks, not here.
        this.addWorkAccount(authToken);
    }

    /**
     * Remove the managed Google Play account.
     *
     * @param accountRemovalCallback to receive status of removing the account.
     */
    private void removeGooglePlayAccount(AccountRemovalCallback accountRemovalCallback) {
        DeviceOwnerUtil.runRemoveAccountInBackground(this.context, accountRemovalCallback);
    }

    /**
     * Clear reauth retry flag.
     */
    private void clearRetryFlag() {
        SharedPreferences2.putPreference(this.context, PREF_RETRYREAUTH_KEY, false);
    }

    /**
     * Set the flag to indicate whether the process is being executed.
     *
     * @param inProgress the flag.
     */
    private void setReauthRunning(boolean inProgress) {
        reauthInProgress = inProgress;
    }

    /**
     * Set reauth retry flag.
     *
     * @param ignoreRetry reauth retry or not.
     */
    private void setRetryFlag(boolean ignoreRetry) {
        // true skips storing, and false stores true under retry_reauth.
        if (ignoreRetry) {
            return;
        }

        SharedPreferences2.putPreference(this.context, PREF_RETRYREAUTH_KEY, true);
    }
}
