/*
 * Performs upgrade work. It moves storage into device-protected storage for older installs and
 * starts the Syneren and admin services. Once setup is complete, it runs one-time migrations when
 * the installed version is newer than the one stored under application_version_name. Version names
 * become integers by joining their first three dot-separated parts, and each step is gated on the
 * stored, older version. Writing the new version name last marks the migrations as done.
 */
package com.syneren.android.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.syneren.android.mdm.SynerenApplicationForAndroid6;
import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.addplug.ProfileExecuter;
import com.syneren.android.mdm.syneren.command.profile.managed.policytransparency.LongSupportMessageSetting;
import com.syneren.android.mdm.syneren.command.profile.managed.policytransparency.ShortSupportMessageSetting;
import com.syneren.android.mdm.syneren.manager.SetupStep;
import com.syneren.android.mdm.model.ProfileTable;
import com.syneren.android.mdm.service.ServiceLauncher;

import app.prefs.InfoQueue;
import app.prefs.SharedPreferences2;

import app.config.ProfileData;

import java.util.List;

import app.policy.PasswordResetManager;
import app.policy.AccountRestrictionManager;
import app.policy.ItemListManager;

import app.util.AppUtil;
import app.util.ActivityLauncher;
import app.util.DeviceCapabilities;
import app.util.RequiredSettingsChecker;
import app.util.LocationUtils;
import app.util.PrefsHelper;
import app.util.DeviceOwnerUtil;
import app.util.PolicyScheduler;
import app.util.Logger;

public class MyPackageUpdateReceiver extends BroadcastReceiver {
    private final String tag = "MyPackageUpdateReceiver";

    /**
     * The four steps are independent threshold checks, so upgrading from a very old version runs
     * all of them in order.
     */
    private void runVersionMigrations(Context context, String packageVer) {

        // Re-applies only the network reset and safe boot items of the stored device-setting
        // profile, and only for a device owner install. A failing item is logged and the loop goes
        // on.
        if (getMajorVersion(packageVer) < 250 && DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
            // Migrate Network Reset Lock
            ProfileData profileData = ProfileTable.getProfileByType(context,
                    ProfileTable.ProfileType.DEVICE_SETTING.getStoreValue());
            // Without a device-setting profile this step is skipped and the later version steps
            // still run.
            if (profileData != null) {
                ProfileExecuter profileExecuter = new ProfileExecuter(context, profileData);
                List<ProfileContentItem> contentItems = profileData.getContents();
                for(ProfileContentItem contentItem : contentItems) {
                    if(contentItem.getType().equals("disallow_network_reset")
                        || contentItem.getType().equals("disallow_safe_boot"
                    )) {
                        try {
                            profileExecuter.exec(contentItem);
                        } catch (Exception e) {
                            Logger.error("migration error");
                        }
                    }
                }
            }
        }

        if (getMajorVersion(packageVer) < 2110) {
            AccountRestrictionManager restrictionManager = new AccountRestrictionManager(context,
                    AccountRestrictionManager.AccountType.ManagedDevice);
            restrictionManager.syncAccountPolicy();
        }

        if (getMajorVersion(packageVer) < 2140) {
            ShortSupportMessageSetting shortSupportMessageSetting = new ShortSupportMessageSetting(context);
            shortSupportMessageSetting.resetSupportMessage();

            LongSupportMessageSetting longSupportMessageSetting = new LongSupportMessageSetting(context);
            longSupportMessageSetting.resetSupportMessage();
        }

        // Deletes queued GeoDeviceLockPolicy entries whose value text contains an empty
        // currenttimes JSON field anywhere in it.
        if (getMajorVersion(packageVer) < 2161) {
            ContentResolver cr = context.getContentResolver();
            String[] where = {"GeoDeviceLockPolicy","%\"currenttimes\":\"\"%"};
            cr.delete(InfoQueue.infoQueueUri,
                    "request_type =  ? AND value LIKE ?", where);
            Logger.debug(tag, "Deleted currenttimes:\"\"");
        }
    }

    private int getMajorVersion(String packageVer) {
        if (TextUtils.isEmpty(packageVer))
            return 0;

        String[] array = packageVer.split("\\.");
        if (array.length < 3)
            return 0;

        String majorVer = array[0] + array[1] + array[2];
        int i = 0;
        try {
            i = Integer.parseInt(majorVer);
        } catch (NumberFormatException e) {
            Logger.error("getMajorVersion:NumberFormatException");
        }
        return i;
    }

    /**
     * Based on the stored version name, so an install with none stored (major 0) also migrates
     * when direct boot is supported. Move failures are only logged, and onReceive carries on.
     */
    private void migrateDirectBootStorage(Context context) {
        // Move preferences and database into device-protected storage for older installs
        int major = getMajorVersion(PrefsHelper.getString(context,
                "application_version_name", ""));
        if (DeviceCapabilities.supportsDirectBoot() && major < 2130) {
            Logger.debug("[Directboot] Migration Start.");
            // Moving from the credential-protected context into device-protected storage keeps the
            // SynerenMDM preferences and the Syneren.sqlite database readable before the first
            // unlock.
            Context directBootContext = context.createDeviceProtectedStorageContext();
            if (!directBootContext.moveSharedPreferencesFrom(context, "SynerenMDM")) {
                Logger.error("[Directboot] Failed to migrate shared preferences.");
            }
            if (!directBootContext.moveDatabaseFrom(context, "Syneren.sqlite")) {
                Logger.error("[Directboot] Failed to migrate sqlite database.");
            }
            Logger.debug("[Directboot] Migration End.");
        } else {
            Logger.debug("[Directboot] No need for migration.");
        }
    }

    /**
     * packageVerName here is the old stored version from handleVersionUpdate, so the 242 threshold
     * applies to the version being upgraded from. The Oreo compatibility migration runs on every
     * call, whatever the checks return.
     */
    private void migrateUsageStats(Context context, String packageVerName) {
        // All conditions must hold, including setup_complete, a setup-incomplete state from
        // DeviceOwnerUtil and a missing usage stats permission. The user is then sent back to the
        // required settings step.
        if (getMajorVersion(packageVerName) < 242 && DeviceCapabilities.isSupportedSdk()
                && DeviceOwnerUtil.isSetupIncomplete(context)
                && (Boolean) SharedPreferences2.getPreference(context, "setup_complete", Boolean.FALSE)
                && !AppUtil.hasUsageStatsPermission(context)) {
            // Put a flag so we know should setup verify this case.
            PrefsHelper.putBoolean(context, "usage_stats_function_changed", true);
            ActivityLauncher.startForceCommand(context, SetupStep.REQUIRED_SETTINGS);
        }
        SynerenApplicationForAndroid6.migrateOreoCompatibility(context);
    }

    /**
     * Stored 2.10.0 (2100) with 2.11.0 (2110) installed enters the update path, but reinstalling
     * 2.11.0 does not. The version name is written only after every step, so a crash partway
     * leaves the old name and the steps run again on the next broadcast.
     */
    private void handleVersionUpdate(Context context, String packageVerName) {
        String versionName = PrefsHelper.getString(context, "application_version_name", "");
        int clientVer = getMajorVersion(versionName);
        // Run migrations when the installed version is newer than the stored one.
        if (getMajorVersion(packageVerName) > clientVer) {
            Logger.debug("enter update install.");

            // Read before migrateVersion, so the check below sees the value from before that call;
            // a missing key counts as 0 and runs the restriction migration.
            int curVerKey = PrefsHelper.getInt(context, "current_version_key", 0);
            PrefsHelper.migrateVersion(context, curVerKey);

            if (curVerKey < 5) {
                DeviceOwnerUtil.migrateApplicationRestrictions(context);
            }

            // These helpers receive the old stored version name, not packageVerName.
            migrateUsageStats(context, versionName);

            runLateMigrations(context, versionName);

            runVersionMigrations(context, versionName);

            PolicyScheduler.updatePolicyViolationNotification(context, false);

            // Also keyed on the old version, so an upgrade from 2.7.9 (279) gets or creates the
            // password reset token.
            if (clientVer < 280) {
                PasswordResetManager passwordManager = PasswordResetManager.create(context);
                passwordManager.getOrCreateResetToken();
            }

            PrefsHelper.putString(context,
                    "application_version_name", packageVerName);
        }
    }

    /**
     * Keyed on the old stored version: below 280 the item list manager is activated if needed, and
     * below 2150, outside high-accuracy location mode, default permissions are granted.
     */
    private void runLateMigrations(Context context, String packageVerName) {
        if (getMajorVersion(packageVerName) < 280) {
            ItemListManager.getInstance(context).activateIfNeeded();
        }
        if (getMajorVersion(packageVerName) < 2150 &&
                !LocationUtils.isHighAccuracyMode(context)) {
            DeviceOwnerUtil.grantDefaultPermissions(context);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(tag, "onReceive()");

        // Runs first and regardless of setup state, so storage is moved before any preference
        // below is read.
        migrateDirectBootStorage(context);

        // Only the first service start is inside the try; if it fails, the error is logged and the
        // admin service still starts.
        try {

            boolean isSetupCompleted = (Boolean) SharedPreferences2.getPreference(
                    context, "setup_complete", Boolean.FALSE);
            if (isSetupCompleted) {
                ServiceLauncher.startSynerenService(context, false);
            }
        } catch (Exception e) {
            Logger.error("MyPackageUpdateReceiver error");
        }
        ServiceLauncher.startPoDeviceAdminService(context);
        // Version migrations only run after setup is complete
        if ((Boolean) SharedPreferences2.getPreference(
                context, "setup_complete", Boolean.FALSE)) {
            handleVersionUpdate(context, AppUtil.getVersionName(context));
        }
    }

}
