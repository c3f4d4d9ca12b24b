package com.syneren.android.mdm.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;

import app.analytics.ProvisioningManager;
import app.config.AppPolicy;
import app.policy.AccountRestrictionManager;
import app.policy.ItemListManager;
import app.util.PrefsHelper;
import app.util.HomeModeManager;
import app.util.Logger;

import com.syneren.android.mdm.syneren.WorkSmartManager;

import java.util.List;

import profile.ProfileManager;

/**
 * Bound service. onBind returns the one OwnerBinder created in onCreate, and it is null before
 * onCreate.
 */
public class SynerenDeviceOwnerService extends Service {
    /**
     * Binder methods act on the name-given callbacks as coded. registerCallback sends the
     * password-expiring flag, and unregisterCallback sends the silent alias. Most work runs on a
     * new thread, so the binder call returns before the callback fires.
     */
    static class OwnerBinder extends IDeviceOwnerService.IDeviceOwnerServiceStub {
        private final Context context;
        private final UserManager userManager;

        /**
         * A null callback is ignored. An unset alias is sent as an empty string.
         */
        private void sendSilentAlias(IDeviceOwnerServiceCallback callback) {
            if (callback == null) {
                return;
            }

            try {
                String alias = PrefsHelper.getString(context, "silent_alias_name", "");
                callback.onMessage(alias);
            } catch (RemoteException e) {
                Logger.error(e.getMessage());
            }
        }

        /**
         * An unset preference is sent as false.
         */
        private void sendPasswordExpiring(IDeviceOwnerServiceCallback callback) {
            if (callback == null) {
                return;
            }
            boolean passwordExpiring = PrefsHelper.getBoolean(
                    context,
                    "device_policy_password_expiring",
                    false
            );
            try {
                callback.onCompleted(passwordExpiring);
            } catch (RemoteException e) {
                Logger.error(e.getMessage());
            }
        }

        /**
         * The callback gets onStateChanged first, then onCommandResult for each permission of
         * every item whose product ID matches, then onBundleReceived. A RemoteException at any
         * step is logged, and the later steps still run.
         */
        private void sendManagedProfileInfo(
                IDeviceOwnerServiceCallback callback,
                String packageName) {

            WorkSmartManager.getInstance().setRetryFlags(true);

            List<String> list = AppRestrictionManager.getInstance(context).getAllowedPackages();
            try {
                callback.onStateChanged(list.contains(packageName));
            } catch (RemoteException e) {
                Logger.error(e.getMessage());
            }

            for (AppPolicy policy : ItemListManager.getInstance(context).getItems()) {
                String pkg = policy.getProductId();
                // Items with an empty product ID never match a package.
                if (TextUtils.isEmpty(pkg)) {
                    continue;
                }
                if (packageName.equals(pkg)) {
                    AppPolicy.PermissionEntry entry;
                    for (AppPolicy.PermissionEntry permission : policy.getPermissions()) {
                        entry = permission;
                        try {
                            callback.onCommandResult(
                                    packageName,
                                    entry.getPermissionId(),
                                    entry.getState()
                            );
                        } catch (RemoteException e) {
                            Logger.error(e.getMessage());
                        }
                    }
                }
            }

            AccountRestrictionManager restrictionManager = new AccountRestrictionManager(
                    context,
                    AccountRestrictionManager.AccountType.ManagedProfile
            );
            Bundle bundle = restrictionManager.toBundle();
            try {
                callback.onBundleReceived(bundle);
            } catch (RemoteException e) {
                Logger.error(e.getMessage());
            }

        }

        @Override
        public void registerCallback(IDeviceOwnerServiceCallback callback) {
            new Thread(() -> sendPasswordExpiring(callback)).start();
        }

        @Override
        public void restartService() {
            new Thread(() -> runPolicyUpdate()).start();
        }

        @Override
        public void unregisterCallback(IDeviceOwnerServiceCallback callback) {
            new Thread(() -> sendSilentAlias(callback)).start();
        }

        /**
         * Runs on the binder thread, not a new thread.
         */
        @Override
        public void setEnabled(boolean flag) {

            if (flag) {
                ProvisioningManager.sendProvisioningBroadcast(context, true);
            } else {
                ServiceLauncher.startWorkSetupService(context);
            }
        }

        @Override
        public void bindCallback(String packageName, IDeviceOwnerServiceCallback callback) {
            new Thread(() -> sendManagedProfileInfo(callback, packageName)).start();
        }

        private OwnerBinder(Context context) {
            this.context = context;
            this.userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        }

        private void runPolicyUpdate() {
            HomeModeManager.refreshHomeState(context);
        }

        @Override
        public void handleCommand(String actionName) {
            ProfileManager.getInstance(context).dispatch(actionName);
        }

        @Override
        public void onUserSwitched(UserHandle userHandle) {
            userManager.getSerialNumberForUser(userHandle);
        }
    }

    private Binder binder;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        binder = new OwnerBinder(this);
    }
}
