package com.syneren.android.mdm.activity;

import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;

import com.syneren.android.mdm.syneren.command.BugReport;

import policy.PolicyDispatcher;

import app.util.DeviceOwnerUtil;
import app.util.Logger;

/**
 * The app's device admin component. It finishes work profile provisioning, counts failed
 * unlock attempts for the local lock policy and passes the bug report answers to BugReport.
 */
public class DeviceAdminEventReceiver extends DeviceAdminReceiver {

    public static ComponentName getComponentName(Context context) {
        return new ComponentName(context.getApplicationContext(), DeviceAdminEventReceiver.class);
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        Logger.debug("device admin enabled.");
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        Logger.debug("device admin disabled.");
    }

    /**
     * Enables the new work profile and opens the information screen inside it, which continues
     * the setup.
     */
    @Override
    public void onProfileProvisioningComplete(Context context, Intent intent) {
        Logger.debug("profile provisioning complete.");
        DeviceOwnerUtil.markProvisioningComplete(context);
        if (DeviceOwnerUtil.isManagedProfile(context)) {
            DeviceOwnerUtil.setupManagedProfile(context);
        }
        Intent launch = new Intent(context, InformationActivity.class);
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launch.putExtra("is_profile_provisioning_complete", true);
        context.startActivity(launch);
    }

    /**
     * With the local lock policy on, counts the failed attempt and turns the local lock on once the
     * count reaches max_failed_password_attempts.
     */
    @Override
    public void onPasswordFailed(Context context, Intent intent, UserHandle user) {
        if (!DeviceOwnerUtil.isDeviceOwnerApp2(context)
                || !PolicyDispatcher.getPolicyBoolean(context, "local_lock_policy", false)) {
            return;
        }
        int maxAttempts = PolicyDispatcher.getPolicyInt(context, "max_failed_password_attempts", 0);
        int failedCount = PolicyDispatcher.getPolicyInt(context, "local_lock_failed_count", 0) + 1;
        PolicyDispatcher.setPolicyInt(context, "local_lock_failed_count", failedCount);
        Logger.debug("password failed: " + failedCount + "/" + maxAttempts);
        if (maxAttempts > 0 && failedCount >= maxAttempts) {
            PolicyDispatcher.setPolicyBoolean(context, "is_local_lock_enabled", true);
            DeviceLockActivity.updateDeviceLock(context);
        }
    }

    /**
     * A successful unlock restarts the count, unless the local lock is already on.
     */
    @Override
    public void onPasswordSucceeded(Context context, Intent intent, UserHandle user) {
        if (!PolicyDispatcher.getPolicyBoolean(context, "is_local_lock_enabled", false)) {
            PolicyDispatcher.setPolicyInt(context, "local_lock_failed_count", 0);
        }
    }

    /** The user shared the bug report that the BugReport command requested; the file is the data. */
    @Override
    public void onBugreportShared(Context context, Intent intent, String bugreportHash) {
        Logger.debug("bug report shared.");
        BugReport.onBugreportShared(context, intent.getData());
    }

    @Override
    public void onBugreportSharingDeclined(Context context, Intent intent) {
        Logger.debug("bug report sharing declined.");
        BugReport.onBugreportFailed(context, "Bug report sharing declined.");
    }

    @Override
    public void onBugreportFailed(Context context, Intent intent, int failureCode) {
        Logger.debug("bug report failed: " + failureCode);
        BugReport.onBugreportFailed(context, "Bug report failed: " + failureCode);
    }
}
