package com.google.android.apps.work.dpcsupport;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import java.util.concurrent.TimeUnit;

/** Enables the work account authenticator. */
class WorkAuthenticatorEnabler {

    /**
     * 1 s = 1000 ms between authenticator checks.
     */
    static final int retryIntervalMillis =
            (int) TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS);

    /**
     * 4 min = 240000 ms, which fits in an int.
     */
    static final int timeoutMillis = (int) TimeUnit.MILLISECONDS.convert(4, TimeUnit.MINUTES);

    /** App context */
    private final Context context;

    private final ComponentName adminComponent;

    private final WorkAccountHelper accountHelper;

    private final DeviceOwnerChecker preconditionChecker;

    WorkAuthenticatorEnabler(
            Context context,
            ComponentName adminComponent,
            DeviceOwnerChecker preconditionChecker,
            WorkAccountHelper accountHelper) {
        this.context = context;
        this.adminComponent = adminComponent;
        this.preconditionChecker = preconditionChecker;
        this.accountHelper = accountHelper;
    }

    /**
     * Enables the work account authenticator and waits until it is available.
     *
     * @return a SetupError indicating why enabling the authenticator failed, or null if the work
     *     authenticator is enabled.
     */
    WorkEnvironmentCallback.SetupError enableWorkAuthenticator() {
        if (isWorkAuthenticatorEnabled()) {
            Log.i("dpcsupport", "Work account authenticator is already enabled.");
        }
        // Only a device or profile owner may set application restrictions, so other callers skip
        // straight to enabling.
        if (preconditionChecker.isDeviceOrProfileOwner()) {
            DevicePolicyManager dpm =
                    ((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE));
            // Set application restriction "enableNorleRiaAdmin" to true for Play Services.
            Bundle oldRestrictions = dpm.getApplicationRestrictions(adminComponent, "com.google.android.gms");
            // setApplicationRestrictions replaces the whole set, so start from a copy of the
            // existing restrictions to keep other keys.
            Bundle newRestrictions = new Bundle(oldRestrictions);
            newRestrictions.putBoolean("enableNorleRiaAdmin", true);
            dpm.setApplicationRestrictions(adminComponent, "com.google.android.gms", newRestrictions);
        }
        Log.i("dpcsupport", "Enabling work authenticator.");
        accountHelper.enableAuthenticator();
        Log.i("dpcsupport", "Ensuring work authenticator is enabled.");
        // uptimeMillis stops during deep sleep, so the four-minute deadline counts only awake
        // time. The check runs about once a second, roughly 240 times.
        long waitUntil = SystemClock.uptimeMillis() + timeoutMillis;
        while (SystemClock.uptimeMillis() < waitUntil) {
            if (isWorkAuthenticatorEnabled()) {
                Log.i("dpcsupport", "Work authenticator enabled.");
                return null;
            }
            SystemClock.sleep(retryIntervalMillis);
        }
        return WorkEnvironmentCallback.SetupError.ENABLE_WORK_ACCOUNT_AUTHENTICATOR_TIMEOUT;
    }

    /**
     * Checks whether the work account authenticator is registered.
     *
     * @return true if the work account authenticator is enabled, false otherwise.
     */
    boolean isWorkAuthenticatorEnabled() {
        AuthenticatorDescription[] authenticatorDescriptions =
                AccountManager.get(context).getAuthenticatorTypes();
        for (AuthenticatorDescription authenticatorDescription : authenticatorDescriptions) {
            // Same account type that WorkAccountHelper looks up.
            if ("com.google.work".equals(authenticatorDescription.type)) {
                return true;
            }
        }
        // Otherwise the work authenticator was not found.
        return false;
    }
}
