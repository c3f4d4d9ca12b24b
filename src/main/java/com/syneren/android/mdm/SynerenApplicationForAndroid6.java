/*
 * Extends the Android 5 application class with migrations that run before the inherited startup,
 * plus more command and profile registrations and startup steps. onCreate first moves the
 * preferences file and database into device-protected storage when needed. It then copies the
 * listed legacy keys from PrefsHelper into SharedPreferences2, moves any stored SafetyNet settings
 * into AttestationPolicy, and may set an affiliation flag for a managed profile. Only after all
 * four migrations does it call the parent onCreate. After that it may post a removed-work-profile
 * notification, and it starts a device admin service and the shutdown receiver.
 */
package com.syneren.android.mdm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import policy.SafetyNetAttestation;
import policy.AttestationPolicy;

import com.syneren.android.mdm.control.ControlServiceClient;

import com.syneren.android.mdm.activity.CreateWorkActivity;
import com.syneren.android.mdm.syneren.addplug.AddplugUtils;
import com.syneren.android.mdm.syneren.command.BugReport;
import com.syneren.android.mdm.syneren.command.DeviceReboot;
import com.syneren.android.mdm.syneren.command.DisableGeoFenceDeviceLock;
import com.syneren.android.mdm.syneren.command.EnableAllSystemApps;
import com.syneren.android.mdm.syneren.command.profile.appsetting.SetAppSettingProfileFromAndorid6;
import com.syneren.android.mdm.syneren.command.profile.dedicateddevice.CreateWindowsPolicy;
import com.syneren.android.mdm.syneren.command.profile.dedicateddevice.FirstUseHintsPolicy;
import com.syneren.android.mdm.syneren.command.profile.dedicateddevice.KeyguardPolicy;
import com.syneren.android.mdm.syneren.command.profile.dedicateddevice.KioskSetting;
import com.syneren.android.mdm.syneren.command.profile.dedicateddevice.SleepModePolicy;
import com.syneren.android.mdm.syneren.command.profile.dedicateddevice.StatusBarPolicy;
import com.syneren.android.mdm.syneren.command.profile.deviceowner.permission.SetApplicationPermissionPolicy;
import com.syneren.android.mdm.syneren.command.profile.deviceowner.restriction.DisallowDataRoamingForAndroid6;
import com.syneren.android.mdm.syneren.command.profile.deviceowner.restriction.DisallowNetworkReset;
import com.syneren.android.mdm.syneren.command.profile.deviceowner.restriction.DisallowSafeBoot;
import com.syneren.android.mdm.syneren.command.profile.devicesetting.location.LastKnownLocationForAndroid6;
import com.syneren.android.mdm.syneren.command.profile.devicesetting.tether.RestrictTetheringForAndroid6;
import com.syneren.android.mdm.syneren.command.profile.geofence.GeoFenceSetting;
import com.syneren.android.mdm.syneren.command.profile.locktask.LockTaskSetting;
import com.syneren.android.mdm.syneren.command.profile.service.WifiSetting;
import com.syneren.android.mdm.syneren.manager.NotificationHelper;
import com.syneren.android.mdm.service.ServiceLauncher;

import app.prefs.SharedPreferences2;

import app.util.AppUtil;
import app.util.DeviceCapabilities;
import app.util.PrefsHelper;
import app.util.DeviceOwnerUtil;
import app.util.Logger;

/**
 * Runs the storage and preference migrations before the inherited startup, then adds its own
 * registrations and startup steps on top of SynerenApplicationForAndroid5.
 */
public class SynerenApplicationForAndroid6 extends SynerenApplicationForAndroid5 {

    /**
     * Moves the preferences file and database into device-protected storage. This happens when the
     * device supports direct boot and the last recorded OS version is below N (24) or missing. For
     * example, a recorded 23 triggers the move and a recorded 24 does not.
     */
    public static void migrateDeviceProtectedStorage(Context context) {

        int currentLaunchedVer = Build.VERSION.SDK_INT;
        // -1 means no version was recorded yet; it is below N, so a first launch also triggers the
        // move.
        int previousLaunchedVer = PrefsHelper.getInt(context, "last_launched_os_version", -1);

        if (DeviceCapabilities.supportsDirectBoot() && previousLaunchedVer < Build.VERSION_CODES.N) {
            Logger.debug("[Directboot] Migration Start.");

            // This context points at device-protected storage, and the two moves below pull files
            // into it from the normal context.
            Context deContext = context.createDeviceProtectedStorageContext();

            // The operation to migrate SharedPreferences file. (The folder of 'shared_prefs')
            boolean spMigrated = deContext.moveSharedPreferencesFrom(context, "SynerenMDM");
            // A false result is only logged. The database move and the version write below still
            // happen.
            if (!spMigrated) {
                Logger.error("[Directboot] Failed to migrate shared preferences.");
            }

            // The operation to migrate database file into device protected storage. (The folder of 'databases')
            boolean dbMigrated = deContext.moveDatabaseFrom(context, "Syneren.sqlite");
            if (!dbMigrated) {
                Logger.error("[Directboot] Failed to migrate sqlite database.");
            }

            Logger.debug("[Directboot] Migration End.");
        } else {
            Logger.debug("[Directboot] No need for migration.");
        }

        // The version is written on every launch, whether or not a move ran or failed. Once an SDK
        // of N or later is stored, later launches skip the move, so a failed move is not repeated.
        PrefsHelper.putInt(context, "last_launched_os_version", currentLaunchedVer);
    }

    /**
     * Copies one string value from PrefsHelper into SharedPreferences2 and then deletes it from
     * PrefsHelper. A key that is absent is never written, so it is not turned into the empty
     * default. After a move the old key is gone, so later calls return at once.
     */
    private static void migrateStringPref(Context context, String key) {
        if (!PrefsHelper.hasKey(context, key)) {
            return;
        }

        // The copy is written before the removal, so a stop between the two leaves the value in
        // both stores, not in neither.
        SharedPreferences2.putPreference(context, key, PrefsHelper.getString(context, key, ""));
        PrefsHelper.removeKey(context, key);
    }

    private static void migrateBooleanPref(Context context, String key) {
        if (!PrefsHelper.hasKey(context, key)) {
            return;
        }

        // The same steps as the string version, reading the value as a boolean.
        SharedPreferences2.putPreference(context, key, PrefsHelper.getBoolean(context, key, false));
        PrefsHelper.removeKey(context, key);
    }

    private static void migrateLongPref(Context context, String key) {
        if (!PrefsHelper.hasKey(context, key)) {
            return;
        }

        // The same steps, reading the value as a long. The hasKey check above means a stored value
        // is read, not the 0L fallback.
        SharedPreferences2.putPreference(context, key, PrefsHelper.getLong(context, key, 0L));
        PrefsHelper.removeKey(context, key);
    }

    /**
     * Each key is moved with the helper for its stored type. setup_complete and the other flag
     * keys are moved as booleans, enable_date as a long, and the rest as strings. onCreate later
     * reads setup_complete from SharedPreferences2, and this method runs before that read.
     */
    public static void migrateLegacyPreferences(Context context) {
        migrateStringPref(context, "restrict_app_profile");
        migrateStringPref(context, "provisioning_add_account_name");
        migrateStringPref(context, "provisioning_add_play_account_name");
        migrateStringPref(context, "provisioning_work_add_account_name");
        migrateStringPref(context, "provisioning_work_add_play_account_name");
        migrateBooleanPref(context, "setup_complete");
        migrateStringPref(context, "syneren_key");
        migrateStringPref(context, "deviceRegistrationID");
        migrateStringPref(context, "domain");
        migrateStringPref(context, "passcode");
        migrateStringPref(context, "syneren_account");
        migrateBooleanPref(context, "Personal_Apps_Managed");
        migrateBooleanPref(context, "PROVISION_MANAGED_PROFILE");
        migrateStringPref(context, "default_install_applications");
        migrateLongPref(context, "enable_date");
        migrateBooleanPref(context, "is_dedicated_device");
        migrateBooleanPref(context, "is_kiosk_mode");
    }

    /**
     * Copies each SafetyNet setting into AttestationPolicy only if it is stored, so absent
     * settings are not written as defaults. Afterwards the SafetyNet settings are cleared whether
     * or not any were copied.
     */
    private static void migrateLegacySettings(Context context) {
        if (SafetyNetAttestation.hasSafetyNetEnabled(context)) {
            boolean value = SafetyNetAttestation.getSafetyNetEnabled(context, false);

            AttestationPolicy.setAttestationEnabled(context, value);
        }
        if (SafetyNetAttestation.hasSafetyNetControlType(context)) {
            String value = SafetyNetAttestation.getSafetyNetControlType(context, "");

            AttestationPolicy.setAttestationControlType(context, value);
        }
        if (SafetyNetAttestation.hasSafetyNetUri(context)) {
            String value = SafetyNetAttestation.getSafetyNetUri(context, "");

            AttestationPolicy.setAttestationUri(context, value);
        }
        SafetyNetAttestation.clearSafetyNet(context);
    }

    /**
     * May set is_affiliated_user for a managed profile, based on the major version of the
     * previously recorded app version name. oreo_comp_migration is set on every call, so only the
     * first call can set the affiliation flag.
     */
    public static void migrateOreoCompatibility(Context context) {
        if (DeviceOwnerUtil.isManagedProfile(context)) {
            boolean isMigratedOreoCompatibility =
                    PrefsHelper.getBoolean(context, "oreo_comp_migration", false);

            String oldAppVersionName =
                    PrefsHelper.getString(context, "application_version_name", "");
            int oldAppVersionCode = AppUtil.getMajorVersion(oldAppVersionName);

            // All conditions must hold: not yet migrated, a stored major version of 1 to 2149, and
            // SDK 26 or 27. For example, major 2100 on SDK 27 sets the flag. Major 2150, major 0,
            // or SDK 28 does not.
            if (!isMigratedOreoCompatibility && oldAppVersionCode != 0 && oldAppVersionCode < 2150 &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                PrefsHelper.putBoolean(context, "is_affiliated_user", true);
            }
        }

        // Set regardless of the OS version and the old application version.
        PrefsHelper.putBoolean(context, "oreo_comp_migration", true);
    }

    @Override
    protected void registerCommandClasses() {
        // The parent and base commands are registered first, and these four are added after them.
        super.registerCommandClasses();
        AddplugUtils.addplugCommandClass(
                "DeviceReboot", R.string.Command_DeviceReboot, DeviceReboot.class);
        AddplugUtils.addplugCommandClass(
                "DisableGeoFenceDeviceLock", R.string.Command_DisableGeoFenceDeviceLock, DisableGeoFenceDeviceLock.class);
        AddplugUtils.addplugCommandClass(
                "EnableAllSystemApps", R.string.Command_EnableAllSystemApps, EnableAllSystemApps.class);
        AddplugUtils.addplugCommandClass(
                "BugReport", R.string.Command_BugReport, BugReport.class);
    }

    @Override
    protected void registerProfileClasses() {
        // super runs first, so RestrictTethering and disallow_data_roaming here are registered
        // after their Android 5 classes, under the same keys and groups.
        super.registerProfileClasses();
        AddplugUtils.addplugProfileClass("LastKnownLocation",LastKnownLocationForAndroid6.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_SETTINGS);
        AddplugUtils.addplugProfileClass("RestrictTethering",RestrictTetheringForAndroid6.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_SETTINGS);
        AddplugUtils.addplugProfileClass("disallow_network_reset", DisallowNetworkReset.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_OWNER_SETTINGS);
        AddplugUtils.addplugProfileClass("disallow_safe_boot", DisallowSafeBoot.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_OWNER_SETTINGS);
        AddplugUtils.addplugProfileClass("application_permission_policy", SetApplicationPermissionPolicy.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_OWNER_SETTINGS);
        AddplugUtils.addplugProfileClass("disallow_data_roaming", DisallowDataRoamingForAndroid6.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_OWNER_SETTINGS);
    }

    @Override
    protected void registerOtherProfileClasses() {
        // SetAppSettingProfile is registered again here with the Android 6 class, after the
        // parent's registration. The other entries go to the service, geo-fence, lock-task and
        // dedicated-device groups, and six of them share the dedicated-device group.
        super.registerOtherProfileClasses();
        AddplugUtils.addplugProfileClass("SetAppSettingProfile", SetAppSettingProfileFromAndorid6.class, AddplugUtils.ExecuterType.PROFILE_APP_SETTINGS);
        AddplugUtils.addplugProfileClass("WifiSetting", WifiSetting.class, AddplugUtils.ExecuterType.PROFILE_SERVICE_SETTINGS);
        AddplugUtils.addplugProfileClass("GeoFenceSetting", GeoFenceSetting.class, AddplugUtils.ExecuterType.PROFILE_GEO_FENCE);
        AddplugUtils.addplugProfileClass("LockTaskSetting", LockTaskSetting.class, AddplugUtils.ExecuterType.PROFILE_LOCK_TASK);
        AddplugUtils.addplugProfileClass("KioskSetting", KioskSetting.class, AddplugUtils.ExecuterType.PROFILE_DEDICATED_DEVICE);
        AddplugUtils.addplugProfileClass("CreateWindowsPolicy", CreateWindowsPolicy.class, AddplugUtils.ExecuterType.PROFILE_DEDICATED_DEVICE);
        AddplugUtils.addplugProfileClass("FirstUseHintsPolicy", FirstUseHintsPolicy.class, AddplugUtils.ExecuterType.PROFILE_DEDICATED_DEVICE);
        AddplugUtils.addplugProfileClass("KeyguardPolicy", KeyguardPolicy.class, AddplugUtils.ExecuterType.PROFILE_DEDICATED_DEVICE);
        AddplugUtils.addplugProfileClass("SleepModePolicy", SleepModePolicy.class, AddplugUtils.ExecuterType.PROFILE_DEDICATED_DEVICE);
        AddplugUtils.addplugProfileClass("StatusBarPolicy", StatusBarPolicy.class, AddplugUtils.ExecuterType.PROFILE_DEDICATED_DEVICE);
    }

    @Override
    public void onCreate() {
        // All four migrations run before super.onCreate. Storage is moved first, and the
        // preference and settings migrations follow it.
        migrateDeviceProtectedStorage(this);
        migrateLegacyPreferences(this);
        migrateLegacySettings(this);
        migrateOreoCompatibility(this);

        super.onCreate();
        // The notification is posted only when the control service is available and not busy and
        // setup_complete is true. Otherwise the method moves straight on to the two calls at the
        // end.
        if (ControlServiceClient.isServiceAvailable(this)) {
            if (!ControlServiceClient.isServiceBusy(this)) {
                // Boolean.FALSE is the value used when the key is missing. The cast expects the
                // stored value to be a Boolean.
                boolean isSetupComplete = (Boolean) SharedPreferences2.getPreference(this,
                        "setup_complete", Boolean.FALSE);
                if (isSetupComplete) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(this.getPackageName(),
                            CreateWorkActivity.class.getName()));
                    // NEW_TASK is set because this intent, which targets CreateWorkActivity, is
                    // built in the application rather than in an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    NotificationHelper.notifyRemovedWorkProfile(this, intent);
                }
            }
        }
        // These two calls run on every launch, whatever the control-service checks above decided.
        ServiceLauncher.startPoDeviceAdminService(this);
        SynerenApplication.AppStatus.startShutdownReceiver();
    }
}
