package com.syneren.android.mdm.service.comp;

import android.accounts.Account;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Base64;

import com.google.android.apps.work.dpcsupport.AddAccountListener;
import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.service.IProfileOwnerService;
import com.syneren.android.mdm.service.ProfileOwnerServiceCallback;
import com.syneren.android.mdm.syneren.command.DeviceInformation;
import com.syneren.android.mdm.syneren.command.InstalledApplicationList;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.policy.AccountRestrictionManager;
import app.policy.CertificatePolicy;
import app.policy.PasswordPolicy2;
import app.util.AppUtil;
import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;
import app.util.Logger;
import bundle.PasswordBundleBuilder;

/**
 * Profile-owner side of the work-profile service: what the device owner sends through
 * ServiceConnector is applied here, inside the affiliated work profile, with this app as its
 * profile owner. ProfileOwnerService returns it from onBind.
 */
public class ProfileOwnerBinder extends IProfileOwnerService.Stub {
    private final Context context;
    /** fetchStatus callbacks waiting for the work account that sendCommand adds. */
    private final List<ProfileOwnerServiceCallback> accountWaiters = new CopyOnWriteArrayList<>();

    public ProfileOwnerBinder(Context context) {
        this.context = context;
    }

    private DevicePolicyManager dpm() {
        return SynerenApplication.AppStatus.getDevicePolicyManager(context);
    }

    @Override
    public void setPolicy(String restriction) {
        DevicePolicyUtil.addUserRestriction(context, restriction);
    }

    @Override
    public void setAccountName(String restriction) {
        DevicePolicyUtil.clearUserRestriction(context, restriction);
    }

    @Override
    public void setDebug(boolean disabled) {
        DeviceOwnerUtil.setScreenCaptureDisabled2(context, disabled);
    }

    @Override
    public void setMode(int features) {
        dpm().setKeyguardDisabledFeatures(DeviceOwnerUtil.getAdminComponent(context), features);
    }

    /**
     * Each listed account type is disabled when it is blocked (hasBlocked) or not allowed;
     * onCompleted follows.
     */
    @Override
    public void setAppPolicy(boolean hasBlocked, List blockedAccountTypes, List allowedAccountTypes,
            List accountTypes, ProfileOwnerServiceCallback callback) throws RemoteException {
        for (Object type : accountTypes) {
            boolean disabled = hasBlocked ? blockedAccountTypes.contains(type) : !allowedAccountTypes.contains(type);
            DeviceOwnerUtil.setAccountTypeDisabled(context, (String) type, disabled);
        }
        if (callback != null) {
            callback.onCompleted();
        }
    }

    @Override
    public void setFlag(int notifyId, String message) {
        new AccountRestrictionManager(context, AccountRestrictionManager.AccountType.ManagedProfile)
                .showAddAccountNotification(notifyId, message);
    }

    @Override
    public void updateSettings(Bundle accountPolicy) {
        new AccountRestrictionManager(context, accountPolicy).applyAccountRestrictions();
    }

    /**
     * Removing the work profile is its profile owner wiping it.
     */
    @Override
    public void reportStatus() {
        dpm().wipeData(0);
    }

    @Override
    public String getDeviceId() {
        return DeviceOwnerUtil.getAfwWorkPlayAccountName(context);
    }

    /**
     * Applies the account policy, then adds the managed Google Play account with the token. The
     * account name, once stored, comes back through onPolicyResult; a failure gives false and "".
     */
    @Override
    public void sendCommand(Bundle restrictions, String token, final ProfileOwnerServiceCallback callback) {
        updateSettings(restrictions);
        DeviceOwnerUtil.runAddAccountInBackground(context, token, new AddAccountListener() {
            @Override
            public void onAccountReady(Account account, String hint) {
                DeviceOwnerUtil.setDefaultWorkAccountName(context);
                DeviceOwnerUtil.setWorkPlayAccountName(context, account.name);
                report(true, account.name);
                for (ProfileOwnerServiceCallback waiter : accountWaiters) {
                    accountWaiters.remove(waiter);
                    try {
                        waiter.onMessageReceived(account.name);
                    } catch (RemoteException e) {
                        Logger.error(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(AddAccountStatus status) {
                Logger.error("ProfileOwnerBinder: work account not added: " + status);
                report(false, "");
            }

            private void report(boolean success, String name) {
                try {
                    callback.onPolicyResult(success, name);
                } catch (RemoteException e) {
                    Logger.error(e.getMessage());
                }
            }
        });
    }

    @Override
    public void lockScreen() {
        DevicePolicyUtil.lockNow(context);
    }

    @Override
    public void addRule(String packageName, String key, String value) {
        AppUtil.putStringSetting(context, packageName, key, value);
    }

    /**
     * The work account name stored now; while there is none, "" and the callback gets the name
     * of the account that sendCommand adds.
     */
    @Override
    public String fetchStatus(ProfileOwnerServiceCallback callback) {
        String name = getDeviceId();
        if (name.isEmpty() && callback != null) {
            accountWaiters.add(callback);
        }
        return name;
    }

    @Override
    public void setProperty(String packageName, String key) {
        AppUtil.removeSetting(context, packageName, key);
    }

    @Override
    public boolean installCertificate(int mode, String data, String password) {
        return CertificatePolicy.getInstance(context).installCertificate(mode, Base64.decode(data, Base64.DEFAULT), password);
    }

    @Override
    public boolean removeCertificate(int mode, String data, String password) {
        return CertificatePolicy.getInstance(context).uninstallCertificate(mode, Base64.decode(data, Base64.DEFAULT), password);
    }

    @Override
    public void requestGsfAndroidId(ProfileOwnerServiceCallback callback) throws RemoteException {
        callback.onMessageReceived(DeviceInformation.getGsfAndroidId(context));
    }

    @Override
    public boolean isUsageStatsEnabled() {
        return AppUtil.hasUsageStatsPermission(context);
    }

    /**
     * The callback gets the usage access state now and again each time it changes.
     */
    @Override
    public void registerCallback(final ProfileOwnerServiceCallback callback) throws RemoteException {
        callback.onEnabledChanged(isUsageStatsEnabled());
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        appOps.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, context.getPackageName(), (op, packageName) -> {
            try {
                callback.onEnabledChanged(isUsageStatsEnabled());
            } catch (RemoteException e) {
                Logger.error(e.getMessage());
            }
        });
    }

    /**
     * Sets the work password limits of the bundle on this profile's admin; onCompleted follows.
     */
    @Override
    public void setPasswordPolicy(Bundle policy, ProfileOwnerServiceCallback callback) throws RemoteException {
        PasswordBundleBuilder values = new PasswordBundleBuilder(policy);
        PasswordPolicy2 password = PasswordPolicy2.getInstance(context);
        password.setUnifiedPasswordRestriction(values.isUnifiedLockDisallowed());
        password.setQuality(values.getQuality());
        password.setMinimumLength(values.getQuality(), values.getMinLength());
        password.setMinimumNumeric(values.getMinNumeric());
        password.setMinimumNonLetter(values.getMinNonLetter());
        password.setMinimumLetters(values.getMinLetters());
        password.setMinimumLowerCase(values.getMinLowerCase());
        password.setMinimumUpperCase(values.getMinUpperCase());
        password.setMinimumSymbols(values.getMinSymbols());
        password.setPasswordExpiration(password.parseDaysToMillis(values.getAvailablePeriod()));
        password.setHistoryLength(password.parseIntOrZero(values.getReuseCount()));
        // The bundle carries the stored lock time in minutes, as WorkPasswordPolicy applies it.
        password.setMaxTimeToLock(values.getLockTime() * 60 * 1000L);
        callback.onCompleted();
    }

    @Override
    public void getPasswordPolicy(ProfileOwnerServiceCallback callback) throws RemoteException {
        callback.onResultBundle(PasswordBundleBuilder.buildBundleFromDevicePolicy(context));
    }

    @Override
    public void enableAllSystemApps() {
        DeviceOwnerUtil.enableSystemApps(context, true);
    }

    @Override
    public String getApplicationsInfo() throws RemoteException {
        try {
            return InstalledApplicationList.getInstalledApplicationsInfo(context, InstalledApplicationList.UserArea.Work);
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public void setPermissionGrantState(String packageName, String permission, int grantState) {
        DeviceOwnerUtil.setPermissionGrantState(context, packageName, permission, grantState);
    }
}
