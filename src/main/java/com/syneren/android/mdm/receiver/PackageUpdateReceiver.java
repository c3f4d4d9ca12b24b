/*
 * Reapplies device management policy to a package when it is installed or removed, except when the
 * event is about this app's own package. On a fresh install or removal (not an update) it reloads
 * the cached app restrictions and may notify the kiosk home screen. A fresh install also applies
 * delegations and then branches by management mode: device owner, personal-profile-only or
 * org-owned profile owner, or managed profile. Each branch grants item-list permissions or binds a
 * service, and schedules account policy work 3 seconds later. A separate branch re-adds user
 * restrictions when a fixed MDM package is installed or removed. Last, the main service restarts
 * once setup is complete.
 */
package com.syneren.android.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.UserManager;
import android.text.TextUtils;

import com.syneren.android.mdm.control.ControlServiceClient;

import policy.AlwaysOnVpnPolicy2;
import policy.PolicyDispatcher;

import com.syneren.android.mdm.activity.MmsAppConfirmActivity;
import com.syneren.android.mdm.syneren.MmsManager;
import com.syneren.android.mdm.control.BindServiceException;
import com.syneren.android.mdm.service.AppRestrictionManager;
import com.syneren.android.mdm.service.ServiceLauncher;

import app.deviceadmin.ServiceCallbackAdapter;
import app.delegation.DelegationManager;
import app.policy.AccountRestrictionManager;
import app.policy.ItemListManager;
import app.prefs.SharedPreferences2;

import kiosk.KioskController;

import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;
import app.util.HomeModeManager;
import app.util.Logger;

/**
 * Broadcast receiver for application install and un-install message received.
 */
public class PackageUpdateReceiver extends BroadcastReceiver {

    /**
     * True only for a fresh install; an update also sends ACTION_PACKAGE_ADDED, but with
     * EXTRA_REPLACING true, so it returns false.
     */
    private boolean isPackageAdded(Intent intent) {
        String action = intent.getAction();
        boolean isUpdateInstall = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        return !TextUtils.isEmpty(action) && Intent.ACTION_PACKAGE_ADDED.equals(action)
                && !isUpdateInstall;
    }

    /**
     * An uninstall that is part of an update carries EXTRA_REPLACING true and is not counted as a
     * removal.
     */
    private boolean isPackageRemoved(Intent intent) {
        String action = intent.getAction();
        boolean isUpdateInstall = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        return !TextUtils.isEmpty(action) && Intent.ACTION_PACKAGE_REMOVED.equals(action)
                && !isUpdateInstall;
    }

    /**
     * For a "package:" URI the scheme-specific part is the package name, which is compared with
     * the fixed MDM package; a null URI gives false.
     */
    private boolean isMdmPackageUri(Uri dataUri) {
        if (dataUri == null) {
            return false;
        }
        return dataUri.getSchemeSpecificPart().equals("com.mcafee.mdm");
    }

    /**
     * Runs account policy synchronization in managed device owner context.
     * Invokes {@link AccountRestrictionManager#syncAccountPolicy()}.
     *
     * @param context the application context
     */
    private static void runManagedDeviceSetup(Context context) {
        new AccountRestrictionManager(
                context, AccountRestrictionManager.AccountType.ManagedDevice).syncAccountPolicy();
    }

    /**
     * Runs account restrictions enforcement in managed profile context.
     * Invokes {@link AccountRestrictionManager#applyAccountRestrictions()}.
     *
     * @param context the application context
     */
    private static void runManagedProfileSetup(Context context) {
        new AccountRestrictionManager(
                context, AccountRestrictionManager.AccountType.ManagedProfile)
                .applyAccountRestrictions();
    }

    /**
     * Binds the service to grant permission for app which will be install.
     * This will work only for a managed profile owner.
     */
    private void bindServiceForInstall(Context context, String packageData) {
        // Outside a managed profile this method does nothing.
        if (DeviceOwnerUtil.isManagedProfile(context)) {
            Logger.debug("isNewInstall isManagedProfileOwner");
            // do callback
            ServiceCallbackAdapter callback = new ServiceCallbackAdapter() {

                @Override
                public void onStateChanged(boolean isOn) {
                    // Only the on state is acted on; an off state leaves the package's hidden
                    // state unchanged.
                    if (isOn) {
                        DeviceOwnerUtil.setApplicationHiddenState(
                                context, packageData, isOn);
                    }
                }

                @Override
                public void onCommandResult(String packageName, String permission, int result) {
                    DeviceOwnerUtil.setPermissionGrantState(
                            context, packageName, permission, result);
                }

                @Override
                public void onBundleReceived(Bundle bundle) {
                    try {
                        // new Handler() uses the calling thread's looper and throws on a thread
                        // without one; that exception is caught and logged below.
                        Handler h = new Handler();
                        h.postDelayed(()
                                -> startManagedProfileSetup(context, bundle), 3000);
                    } catch (Exception e) {
                        Logger.error(e.getMessage());
                    }
                }

                private void startManagedProfileSetup(
                        Context context, Bundle bundle) {
                    new AccountRestrictionManager(context, bundle).applyAccountRestrictions();
                }


            };

            // A bind failure is only logged, so the install goes on without callbacks.
            try {
                // bind my service
                ControlServiceClient.getInstance().bindService(packageData, callback);
            } catch (BindServiceException e) {
                Logger.error(e.getMessage());
            }
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Logger.warn("PackageUpdateReceiver onReceive()   intent is null.");
            return;
        }
        Uri dataUri = intent.getData();
        String action = intent.getAction();
        boolean isUpdateInstall = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

        Logger.debug("PackageUpdateReceiver onReceive()");
        Logger.debug("dataUri:" + dataUri + " action:" + action + " isUpdateInstall:"
                + isUpdateInstall);

        // Check package name of intent. If it is own app, this procedure should not execute.
        String ownPackage = "package:" + context.getPackageName();

        // getDataString has the form "package:<name>", so broadcasts about this app skip all
        // package handling, but the setup-complete check at the end still runs.
        if (!ownPackage.equals(intent.getDataString())) {
            // Past this point the data URI is taken to be non-null; a broadcast with no data would
            // throw here.
            String packageData = dataUri.getSchemeSpecificPart();
            boolean isNewInstall = isPackageAdded(intent);
            boolean isRemoval = isPackageRemoved(intent);

            // The restriction cache is reloaded on both fresh install and removal, so it matches
            // the current set of packages.
            if (isNewInstall || isRemoval) {
                // reload application restriction cached information.
                AppRestrictionManager.getInstance(context).reload();
                if (isNewInstall) {
                    // Apply delegations if a new app is installed.
                    DelegationManager.create(context).applyDelegations(packageData);
                    // single user device owner
                    if (DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
                        // Apply runtime permission for app in item list.
                        DeviceOwnerUtil.applyPermissionGrants(
                                context, packageData,
                                ItemListManager.getInstance(context).getItems());
                        // Apply Always-on VPN.
                        if (packageData.equals(
                               AlwaysOnVpnPolicy2.getPackageName(context, ""))) {
                            // A failure to set always-on VPN is only logged, so the app
                            // restriction and account steps below still run.
                            try {
                                // Always-on VPN is applied only when the new package is the
                                // configured VPN package; lockdown is off when not configured.
                                DevicePolicyUtil.setAlwaysOnVpn(context, packageData,
                                        AlwaysOnVpnPolicy2.getLockdownEnabled(context, false));
                            } catch (Exception e) {
                                Logger.warn("failed setAlwaysOnVpnPackage(Install Application)");
                                e.printStackTrace();
                            }
                        }
                        // Apply application restriction.
                        AppRestrictionManager.getInstance(context).restrictIfNeeded(packageData);

                        // Apply account device & personal
                        Handler handler = new Handler();
                        // Account policy sync is delayed 3000 ms on the looper of the thread
                        // running onReceive.
                        handler.postDelayed(()
                                -> runManagedDeviceSetup(context), 3000);
                    } else {
                        // personal profile only
                        // Apply account managed profile
                        if (DeviceOwnerUtil.isPersonalProfileOnly(context)
                                || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
                            // The same item-list permission grants as in the device owner case,
                            // for the personal-profile-only and org-owned profile owner modes.
                            DeviceOwnerUtil.applyPermissionGrants(
                                    context, packageData,
                                    ItemListManager.getInstance(context).getItems());

                            // App states are built before personal profile apps are restricted,
                            // and both run before the account setup is scheduled.
                            HomeModeManager.buildAppStateResult(context);
                            HomeModeManager.restrictPersonalProfileApps(context);

                            // runs account policy
                            Handler handler = new Handler(Looper.getMainLooper());
                            // Here the main looper is named explicitly, so the delayed account
                            // restriction always runs on the main thread.
                            handler.postDelayed(()
                                    -> runManagedProfileSetup(context), 3000);
                        } else {
                            if (DeviceOwnerUtil.isManagedProfile(context)) {
                                bindServiceForInstall(context, packageData);
                            }
                        }
                    }
                }

                // This runs for both fresh install and removal: the home app notification is sent
                // only when kiosk mode is enabled and active and the package is one of the kiosk
                // home packages.
                if (KioskController.isKioskModeEnabled(context)
                        && KioskController.isKioskActive(context)
                        && KioskController.getInstance(context).getHomePackages()
                        .contains(packageData)) {
                    Intent notificationIntent = new Intent(
                            "com.syneren.android.mdm.HOME_APP_NOTIFICATION");
                    notificationIntent.putExtra("notification_type", 12);
                    context.sendBroadcast(notificationIntent);
                }
            }

            // This check is separate from the fresh-install/removal block above and applies the
            // same EXTRA_REPLACING rule through isPackageAdded and isPackageRemoved.
            if (isMdmPackageUri(dataUri)) {
                if (isPackageAdded(intent)) {
                    // The unknown-sources policy defaults to true, so the restriction is added
                    // unless the policy is explicitly set to false.
                    if (DeviceOwnerUtil.isDeviceOwnerApp2(context)
                            && (PolicyDispatcher.getPolicyBoolean(
                                    context, "disallow_install_unknown_sources", true))) {
                        DeviceOwnerUtil.addUserRestriction(
                                context, UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);
                    }
                    // Delete the downloaded apk
                    MmsAppConfirmActivity.deleteDownloadedApk(context);

                    MmsManager.getInstance(context).startAsync(true);
                } else if (isPackageRemoved(intent)) {
                    if (DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
                        // The uninstall policy defaults to false, so DISALLOW_UNINSTALL_APPS is
                        // added only when the policy is set.
                        if (PolicyDispatcher.getPolicyBoolean(
                                context, "disallow_uninstall_apps", false)) {
                            DeviceOwnerUtil.addUserRestriction(
                                    context, UserManager.DISALLOW_UNINSTALL_APPS);
                        }
                    }
                }
            }
        }

        // Runs for every broadcast, including ones about this app's own package; a missing
        // preference reads as FALSE.
        Boolean isSetupComplete = (Boolean) SharedPreferences2.getPreference(context,
                "setup_complete", Boolean.FALSE);
        if (isSetupComplete) {
            ServiceLauncher.startSynerenService(context, false);
        }
    }


}
