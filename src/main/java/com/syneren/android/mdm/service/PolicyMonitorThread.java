/*
 * Background loop that, roughly once a second until requestStop, checks device state and enforces
 * management policies. These include clipboard clearing, device lock, SIM change, forced setup
 * screens, usage-stats notices, MMS settings lock and install, blocked activities, and password
 * and SIM-change handling for profile-owner modes. Each pass takes one CurrentAppInfo snapshot of
 * the foreground app and passes it to the checks that need it. Home launcher activities are
 * queried once, in the constructor. retryCount, lastHomeState and requiredSettingsSent carry state
 * between passes, while the two static flags are shared by all instances in the process.
 */
package com.syneren.android.mdm.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import policy.ViolationAction;
import policy.SimCardChangePolicy2;
import policy.PasswordPolicy2;
import app.policy.PasswordResetManager;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.activity.DeviceLockActivity;
import com.syneren.android.mdm.activity.ForceCommandActivity;
import com.syneren.android.mdm.activity.MmsSettingLockActivity;
import com.syneren.android.mdm.syneren.MmsManager;
import com.syneren.android.mdm.syneren.command.profile.managed.app.SettingsApplicationPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.connection.SimCardChangePolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.device.ClipboardPolicy;
import com.syneren.android.mdm.syneren.WorkSmartManager;
import com.syneren.android.mdm.syneren.manager.NotificationHelper;
import com.syneren.android.mdm.syneren.manager.SetupStep;

import app.prefs.SharedPreferences2;
import app.prefs.Cleanup.MmsState;

import app.config.MmsSettings;

import java.util.List;

import app.util.ActivityLauncher;
import app.util.ActivityTaskUtil;
import app.util.AppUtil;
import app.util.BluetoothAndAdminPolicies;
import app.util.CurrentAppInfo;
import app.util.DeviceCapabilities;
import app.util.DeviceOwnerUtil;
import app.util.DeviceUtils;
import app.util.HomeModeManager;
import app.util.MmsSettingsUtils;
import app.util.PolicyScheduler;
import app.util.PrefsHelper;
import app.util.RequiredSettingsChecker;

public class PolicyMonitorThread extends Thread {

    /**
     * Number of passes a pending password step waits between actions.
     */
    private final int retryLimit = 10;

    private Context context;
    /**
     * volatile so the loop sees a requestStop made from another thread.
     */
    private volatile boolean stopped;
    private int retryCount;

    /**
     * Result of the previous pass's enforceAppRestrictions, compared by handleHomeState.
     */
    private boolean lastHomeState = false;

    /**
     * Static, so the state persists when a new monitor thread is created.
     */
    private static boolean sEncryptionInitialized = false;
    private static boolean sLastEncryptionEnabled = false;
    List homeActivities;

    /**
     * Limits the usage-stats notice to one until the permission is granted, which resets it.
     */
    private boolean requiredSettingsSent = false;

    public PolicyMonitorThread(Context ctx) {
        context = ctx;
        stopped = false;
        PackageManager pm = ctx.getPackageManager();
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_HOME);
        homeActivities = pm.queryIntentActivities(launchIntent,
                PackageManager.GET_META_DATA);

        retryCount = 1;
    }

    // check UsageStats permission
    private void checkUsageStats(Context ctx, CurrentAppInfo compEvent) {

        // Nothing happens unless usage_stats_function_changed is set. Once permission exists, the
        // flag is cleared and the notifier is called with no intent and false.
        if (PrefsHelper.getBoolean(ctx, "usage_stats_function_changed", false)) {
            if (AppUtil.hasUsageStatsPermission(ctx)) {
                requiredSettingsSent = false;
                PrefsHelper.putBoolean(ctx, "usage_stats_function_changed", false);
                NotificationHelper.notifyAddUsageStats(ctx, null, false);
            } else if (!compEvent.getPackageName().equals("com.android.settings")
                    && !compEvent.getPackageName().equals(SynerenApplication.AppStatus.getPackageName2())
                    && !compEvent.getClassName().equals("unknown")
                    && !requiredSettingsSent) {
                // No notice is raised while Settings or this app is in front, or while the
                // foreground class is unknown.
                requiredSettingsSent = true;
                NotificationHelper.notifyAddUsageStats(ctx,
                        ActivityLauncher.createForceCommandIntent(ctx, SetupStep.REQUIRED_SETTINGS),
                        true);
            }
        }
    }

    /**
     * The loop rechecks stopped before sleeping and at the top, so it ends after the current pass.
     */
    public void requestStop() {
        stopped = true;
        try {
            // sleep中の場合はinterruptで強制的に復帰させる
            this.interrupt();
        } catch (SecurityException e) {
            // NNOP
        }
    }

    public void run() {
        Context ctx = null;
        while (!stopped) {
            if (ctx == null)
                ctx = context;
            // Once setup_complete is set, the process-watch service is started on every pass.
            if ((boolean)SharedPreferences2.getPreference(ctx, "setup_complete", false)) {
                ServiceLauncher.startProcessWatchService(ctx);
            }
            handleClipboard(ctx);
            // One snapshot per pass, so every check in the pass sees the same foreground app.
            CurrentAppInfo compEvent = new CurrentAppInfo(ctx);
            WorkSmartManager.getInstance().onCheck(ctx);
            showDeviceLockIfNeeded(ctx);
            checkSimChange(ctx);
            // Must run before handleHomeState, which compares this result with the previous pass.
            boolean isHomeActive = enforceAppRestrictions(ctx, compEvent);
            handleHomeState(ctx, isHomeActive);

            checkUsageStats(ctx, compEvent); // check UsageStats permission

            lockMmsSettings(ctx, compEvent);

            installMmsIfNeeded(ctx, compEvent);

            AppUtil.checkBlockedActivity(ctx, compEvent);

            applyBasePolicies(ctx);
            applyNetworkPolicies(ctx);

            // ループをここにおけば残り時間が0の時にリクエストストップがかかった時に無駄に1000msec待機することが回避できる
            if (!stopped) {
                try {
                    // An interrupt from requestStop ends the sleep early, and the while condition
                    // then exits.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // NOOP
                }
            }
        }
    }

    private void checkSimChange(Context ctx) {
        SimCardChangePolicy.checkSimChanged(ctx, false);
    }

    private static void clearClipboard(Context context) {
        ClipboardPolicy.clearClipboard(context);
    }

    /**
     * Unless the policy is disabled, the clipboard is cleared on every pass. This happens on the
     * main thread when direct clearing is not possible.
     */
    private void handleClipboard(Context ctx) {
        if (DeviceCapabilities.isClipboardPolicyDisabled()) {
            return;
        }

        if (DeviceCapabilities.canClearClipboardDirectly()) {
            ClipboardPolicy.clearClipboard(ctx);
        } else {
            // Otherwise clear the clipboard on the main thread
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(() -> clearClipboard(ctx));
        }
    }

    private static void launchHome(Context context) {
        Intent startMain = new Intent();
        startMain.setAction(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets a non-Activity context start the activity; CLEAR_TOP reuses an existing
        // home instance.
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK											// FLAG_ACTIVITY_NEW_TASK フラグ
                | Intent.FLAG_ACTIVITY_CLEAR_TOP										// FLAG_ACTIVITY_CLEAR_TOP フラグ
        );
        context.startActivity(startMain);
    }

    /**
     * Returns at once unless isOrgOwnedProfileOwner holds. The password step waits for
     * setup_complete, but the SIM-change check runs either way.
     */
    private void applyNetworkPolicies(Context context){
        if(!DeviceOwnerUtil.isOrgOwnedProfileOwner(context)){
            return;
        }

        boolean isSetupFinished = (boolean)SharedPreferences2.getPreference(context, "setup_complete", false);
        if (isSetupFinished) {
            // setup complete後にのみ実行する
            PasswordResetManager passwordResetManager = PasswordResetManager.create(context);
            // Credential confirmation is attempted only when a reset token is available.
            if (passwordResetManager.getOrCreateResetToken() != null) {
                passwordResetManager.confirmCredentialIfActive();
            }
        }

        applyEncryptionPolicy(context);
    }

    /**
     * Same password handling as applyNetworkPolicies, but for the personal-profile-only mode and
     * without the SIM-change step.
     */
    private void applyBasePolicies(Context context) {
        if(!DeviceOwnerUtil.isPersonalProfileOnly(context)){
            return;
        }

        boolean isSetupFinished = (boolean)SharedPreferences2.getPreference(context, "setup_complete", false);
        if (isSetupFinished) {
            // setup complete後にのみ実行する
            PasswordResetManager passwordResetManager = PasswordResetManager.create(context);
            if (passwordResetManager.getOrCreateResetToken() != null) {
                passwordResetManager.confirmCredentialIfActive();
            }
        }
    }

    /**
     * Rebuilds app state and restricts personal-profile apps only on the first check, or when the
     * violation result flips. Example: results false then true cause one rebuild, and further true
     * results do nothing.
     */
    private void applyEncryptionPolicy(Context context) {
        if (SimCardChangePolicy2.isSimChangeEnabled(context, false)) {
            boolean enabled = SimCardChangePolicy2.isSimChangeViolation(context, false);
            if (!sEncryptionInitialized || sLastEncryptionEnabled != enabled) {
                HomeModeManager.buildAppStateResult(context);
                HomeModeManager.restrictPersonalProfileApps(context);
                sEncryptionInitialized = true;
                sLastEncryptionEnabled = enabled;
            }
        }
    }

    /**
     * Tries the forced steps in a fixed order, and the first match returns true. It returns false
     * only when no step or required setting applied.
     */
    private boolean enforceAppRestrictions(Context context, CurrentAppInfo compEvent){
        if (PolicyScheduler.shouldRunCommand(context, SetupStep.SET_NEW_PASSWORD_SETTINGS, compEvent.getClassName())) {
            // Act only on every retryLimit-th check
            if (retryCount < retryLimit) {
                retryCount++;
                return true;
            }
            retryCount = 1;
            String controlType2 = PasswordPolicy2.getControlType(context, "");
            // hide_applications updates the violation notification instead of opening the forced
            // command screen.
            if (controlType2.equals(ViolationAction.hide_applications.name())){
                PolicyScheduler.updatePolicyViolationNotification(context, true);
            } else {
                ActivityLauncher.startForceCommandWithMode(context, SetupStep.SET_NEW_PASSWORD_SETTINGS, compEvent);
            }
            return true;
        }

        // 暗号化強制のポリシーの処理
        if (PolicyScheduler.shouldRunCommand(context, SetupStep.START_ENCRYPTION_SETTINGS, compEvent.getClassName())){
            ActivityLauncher.startForceCommandWithMode(context, SetupStep.START_ENCRYPTION_SETTINGS, compEvent);
            return true;
        }

        // 証明書インストールのポリシーの処理
        if (PolicyScheduler.shouldRunCommand(context, SetupStep.INSTALL_CERTIFICATE, compEvent.getClassName())){
            ActivityLauncher.startForceCommandWithMode(context, SetupStep.INSTALL_CERTIFICATE, compEvent);
            return true;
        }

        // MMSアプリインストール強制
        if (PolicyScheduler.shouldRunCommand(context, SetupStep.INSTALL_MMS_APP, compEvent.getClassName())){
            // On the two listed settings screens, with unknown-source installs allowed, the
            // ForceCommandActivity task is finished before the screen is started again.
            if(DeviceCapabilities.hasUnknownSourcesSetting() && DeviceUtils.canInstallUnknownApps(context)
                    && (compEvent.getClassName().equals("com.android.settings.Settings$SecuritySettingsActivity") || compEvent.getClassName().equals("com.android.settings.ApplicationSettings"))) {
                ActivityTaskUtil.finishTaskByClass(context, ForceCommandActivity.class.getName(), true, false);
            }
            ActivityLauncher.startForceCommandWithMode(context, SetupStep.INSTALL_MMS_APP, compEvent);
            return true;
        }

        // 外部ストレージのアクセス制限
        if (PolicyScheduler.shouldRunCommand(context, SetupStep.RESTRICT_EXTERNAL_STORAGE, compEvent.getClassName())){
            ActivityLauncher.startForceCommandWithMode(context, SetupStep.RESTRICT_EXTERNAL_STORAGE, compEvent);
            return true;
        }

        // 必須設定項目のチェック用
        if (RequiredSettingsChecker.enforceRequiredSettings(context, compEvent)) {
            return true;
        }
        // Reached only when no step matched.
        SettingsApplicationPolicy.checkSettingsApplication(context, true);
        return false;
    }

    // show DeviceLockActivity
    private void showDeviceLockIfNeeded(Context context){
        // デバイスオーナーの場合
        if (DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
            // The lock state is updated for device owners, or when hasDisableWifiPermission holds.
            DeviceLockActivity.updateDeviceLock(context);
        } else if (BluetoothAndAdminPolicies.hasDisableWifiPermission(context)) {
            DeviceLockActivity.updateDeviceLock(context);
        }
    }

    private void installMmsIfNeeded(Context context, CurrentAppInfo compEvent){
        String mmsKeyCode = MmsSettings.loadVendorKey(context);
        // Needs a stored vendor key and no installed MMS app. The install screen opens only while
        // the notify action is MMS_NONE, and this launch moves it to MMS_INSTALL.
        if(!TextUtils.isEmpty(mmsKeyCode) && !MmsManager.isMmsInstalled(context)) {
            if(MmsSettingsUtils.getNotifyAction(context) == MmsState.MMS_NONE.ordinal()) {
                MmsSettingsUtils.setNotifyAction(context, MmsState.MMS_INSTALL);
                ActivityLauncher.startForceCommandWithMode(context, SetupStep.INSTALL_MMS_APP, compEvent);
            }
        }
    }

    private void lockMmsSettings(Context context, CurrentAppInfo compEvent) {
        final String className = compEvent.getClassName();
        // An empty class name means there is no usable foreground info, so the check is skipped.
        if (TextUtils.isEmpty(className)) {
            return;
        }

        // MMS設定ロック
        if(MmsSettingsUtils.isMmsSettingsChanged(context)) {
            MmsSettingsUtils.saveCurrentSettings(context);
            Intent launchIntent = new Intent(context, MmsSettingLockActivity.class);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(launchIntent);
        } else if ("com.mcafee.main.MfeMain".equals(className) || AppUtil.containsPackage(homeActivities, compEvent.getPackageName())) {
            MmsSettingsUtils.setCurrentSettings(context, className);
        }
    }

    /**
     * Acts only when the result changes between passes. If home mode should be entered, the home
     * screen is launched on the main thread 3 seconds later. Example: lastHomeState false and a
     * pass returning true posts one delayed launch.
     */
    private void handleHomeState(Context ctx, boolean isHomeActive) {
        if (lastHomeState != isHomeActive) {
            if (HomeModeManager.shouldEnterHomeMode(ctx)) {
                Handler handler = new Handler(ctx.getMainLooper());
                handler.postDelayed(() -> launchHome(ctx), 3000L);
            }
        }
        lastHomeState = isHomeActive;
    }
}
