/*
 * Restarts the agent after boot in two phases. On the locked-boot broadcast, only device-protected
 * storage is available; the Syneren service starts if setup finished, and the information screen
 * shows when isOrganizationOwnedWithProfile holds. Any other action is treated as unlocked boot.
 * That path runs DPC setup on supported SDKs, starts the admin and Syneren services, starts
 * diagnostics, collects device info and retries a pending reauthentication off the main thread.
 */
package com.syneren.android.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syneren.android.mdm.syneren.ReauthManager;
import com.syneren.android.mdm.service.ServiceLauncher;

import diagnostics.DiagnosticsReporter;

import app.prefs.SharedPreferences2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.AppUtil;
import app.util.DeviceCapabilities;
import app.util.DeviceOwnerUtil;
import app.util.Logger;
import app.util.DeviceInfoCollector;

public class DeviceBootReceiver extends BroadcastReceiver {

    private static void reauthenticate(Context context) {
        ReauthManager manager = new ReauthManager(context);
        manager.executeReauth(false);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action besides LOCKED_BOOT_COMPLETED, for example BOOT_COMPLETED, takes the unlocked
        // branch.
        if (intent.getAction().equals(Intent.ACTION_LOCKED_BOOT_COMPLETED)) {
            // Direct Boot Mode
            Logger.debug("BOOT DEVICE...[DIRECT BOOT]");
            boolean isSetupCompleted = (Boolean) SharedPreferences2.getPreference(
                    context, "setup_complete", Boolean.FALSE);
            if (isSetupCompleted) {
                ServiceLauncher.startSynerenService(context, false);
                Logger.debug("STARTING SERVICE...");
            }
            if (DeviceOwnerUtil.isOrganizationOwnedWithProfile(context)) {
                AppUtil.showInformationActivity(context);
            }
        } else {
            Logger.debug("BOOT DEVICE...[DIRECT BOOT UNLOCKED]");
            if (DeviceCapabilities.isSupportedSdk()) {
                DeviceOwnerUtil.runDpcSupportSetup(context);
            }
            // Started whether or not setup is complete, unlike the Syneren service just below.
            ServiceLauncher.startPoDeviceAdminService(context);
            boolean isSetupCompleted = (Boolean) SharedPreferences2.getPreference(
                    context, "setup_complete", Boolean.FALSE);
            if (isSetupCompleted) {
                ServiceLauncher.startSynerenService(context, false);
            }
            DiagnosticsReporter reporter = new DiagnosticsReporter(context);
            reporter.start();
            DeviceInfoCollector.collect();

            Logger.debug("STARTING SERVICE...");
            // retry_reauth defaults to false, so reauth is retried only when that flag was stored
            // as true.
            boolean needReauth = (Boolean) SharedPreferences2.getPreference(context,
                    "retry_reauth", Boolean.FALSE);
            if (needReauth) {
                // Reauthentication runs off the main thread
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(() -> reauthenticate(context));
            }
            // Checked in both branches, so a device that delivers both boot broadcasts requests
            // the information screen twice.
            if (DeviceOwnerUtil.isOrganizationOwnedWithProfile(context)) {
                AppUtil.showInformationActivity(context);
            }
        }

    }
}
