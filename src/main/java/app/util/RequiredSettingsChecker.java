/*
 * Decides which device setup steps the app still needs and acts on the answer. The steps are the
 * accessibility service, usage stats access, a work usage-stats flag from the control service,
 * system-settings write access, runtime permissions, all-files access and the call redirection
 * role. getSetupState and needsSettingsAttention re-query the platform on every call, and the
 * fragment, toast and activity-filter helpers build on them. enforceRequiredSettings runs for each
 * foreground-app event. It calls needsSettingsAttention, then updateCachedStates, which compares
 * fresh results with static cached flags seeded by refreshCachedStates. From that it decides
 * whether the forced settings screen is finished, restarted or launched.
 */
package app.util;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import com.syneren.android.mdm.control.ControlServiceClient;

import policy.OutgoingCallPolicy2;

import app.core.PackageChecker;
import app.deviceadmin.ManagerCallbackAdapter;
import app.devicemanagement.InformationTabsFragment;
import app.devicemanagement.RequiredSettingsFragment;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.R;
import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.activity.ForceCommandActivity;
import com.syneren.android.mdm.activity.SettingsAppStartActivity;
import com.syneren.android.mdm.activity.SetupCompleteActivity;
import com.syneren.android.mdm.syneren.manager.SetupStep;
import com.syneren.android.mdm.control.BindServiceException;

import java.util.ArrayList;

/**
 * <p>
 * Check the configured permissions for this application to operate properly.
 * </p>
 */
public abstract class RequiredSettingsChecker {

    /**
     * getSetupState picks a value by its own sequence of checks, not by declaration order, so the
     * ordinal position carries no meaning in this code.
     */
    public enum SetupState {
        NONE,
        ACCESSIBILITY_SERVICE,
        USAGE_STATS,
        DEFAULT_CALL_REDIRECTION_APP,
        WORK_USAGE_STATS,
        WRITE_SETTINGS_PERMISSION,
        PERMISSION_SETTING,
        MANAGE_EXTERNAL_STORAGE_PERMISSION_SETTING,
        COMPLETE,
    }

    /**
     * These are last-seen results kept between calls so updateCachedStates can tell whether a
     * setting flipped. refreshCachedStates seeds them, and updateCachedStates overwrites each one
     * it re-reads.
     */
    private static boolean accessibilityEnabled;
    private static boolean usageStatsEnabled;
    /**
     * This one is boxed. It is written both by the control-service callback registered in
     * refreshCachedStates and by updateCachedStates, which compares it with the service's current
     * answer.
     */
    private static Boolean workUsageStatsEnabled = false;
    private static boolean writeSettingsEnabled = false;
    private static boolean storageManagerEnabled = false;

    /**
     * The unrestricted tables are chosen by getRequiredPermissions. Each table for a newer
     * platform adds one entry to the previous table: background location, then phone numbers, then
     * Bluetooth connect, then notifications.
     */
    private static final String[] legacyPermissions = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_CALENDAR,
    };

    private static final String[] legacyPermissionsWithBackgroundLocation = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_CALENDAR,
    };

    private static final String[] permissionsWithPhoneNumbers = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_PHONE_NUMBERS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_CALENDAR,
    };

    private static final String[] permissionsWithBluetooth = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_PHONE_NUMBERS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.BLUETOOTH_CONNECT,
    };

    private static final String[] permissionsWithNotifications = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_PHONE_NUMBERS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.POST_NOTIFICATIONS,
    };

    /**
     * The restricted tables are used for dev builds. Each matches its unrestricted counterpart
     * without READ_CALL_LOG, WRITE_CALL_LOG and PROCESS_OUTGOING_CALLS.
     */
    private static final String[] restrictedLegacyPermissions = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_CALENDAR,
    };

    private static final String[] restrictedPermissionsWithBackgroundLocation = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_CALENDAR,
    };

    private static final String[] restrictedPermissionsWithPhoneNumbers = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_PHONE_NUMBERS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_CALENDAR,
    };

    private static final String[] restrictedPermissionsWithBluetooth = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_PHONE_NUMBERS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.BLUETOOTH_CONNECT,
    };

    private static final String[] restrictedPermissionsWithNotifications = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_PHONE_NUMBERS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.POST_NOTIFICATIONS,
    };

    /**
     * <p>
     * Checks the state of the given activity.
     * </p>
     *
     * @param activityName The name of the current activity.
     * @return True if the given activity is compatible with the current state; false otherwise.
     */
    public static boolean isActivityAllowed(Context context, String activityName) {
        // Only two states restrict activities. During PERMISSION_SETTING only the platform
        // permission-grant screen is refused, while a pending call redirection role refuses every
        // activity. activityName must be non-null in the PERMISSION_SETTING case, since equals is
        // called on it.
        switch (getSetupState(context)) {
            case PERMISSION_SETTING:
                return !activityName.equals("com.android.packageinstaller.permission.ui.GrantPermissionsActivity");
            case DEFAULT_CALL_REDIRECTION_APP:
                return false;
            default:
                return true;
        }
    }

    /**
     * <p>
     * Checks whether required settings need to be set.
     * The required settings include accessibility service, usage stats permission and runtime
     * permissions.
     * </p>
     *
     * @return True if required settings are not met; false otherwise.
     */
    public static boolean isRequiredSettingsPending(Context context) {
        // Passing a null package name selects the strict branch of needsSettingsAttention, where a
        // missing accessibility service or missing usage-stats access alone counts as pending.
        return needsSettingsAttention(context, null);
    }

    public static boolean isCallRedirectionSet(Context context) {
        // When the role is not required (isRoleSupported false because of platform level, role
        // availability or outgoing-call policy), this reports true so the step never blocks setup.
        if (!isRoleSupported(context)) {
            // This bypasses the redirection check
            return true;
        } else {
            return isCallRedirectionRoleHeld(context);
        }
    }

    public static boolean isAllFilesAccessGranted() {
        // Before the all-files-access query exists on the platform, the step counts as granted. An
        // exception from the query is logged and also counts as granted.
        if (!DeviceCapabilities.isAtLeastR()) {
            return true;
        }

        try {
            return Environment.isExternalStorageManager();
        } catch (Exception e) {
            Logger.error(e.getMessage());
            return true;
        }
    }

    /**
     * <p>
     * Checks that none of the required runtime permissions is denied.
     * </p>
     *
     * @return False if any required runtime permission is denied. True otherwise.
     */
    public static boolean hasNoRuntimePermissions(Context context) {
        // At targetSdk M or above this agrees with hasAllRuntimePermissions. Below M, only an
        // app-op denial counts, so a plain PERMISSION_DENIED result does not make this return
        // false. getSetupState and needsSettingsAttention rely on this test.
        final String[] permissions = getRequiredPermissions();
        for (String permission : permissions) {
            if (isPermissionDenied(context, permission)) {
                return false;
            }
        }

        return true;
    }

    /**
     * <p>
     * Creates a fragment for the required settings, if pending tasks are not handled yet.
     * </p>
     *
     * @return The fragment that contains the screens for the required settings if they are
     * not met. If all the screens for the settings are resolved, then returns null.
     */
    public static Fragment createSettingsFragment(Context context) {
        // The settings screen is returned only while something is pending and the device is not on
        // automatic registration. A null return tells the caller nothing needs showing.
        if (isRequiredSettingsPending(context) && !ProvisioningExtras.isAutomaticRegistration(context)) {
            return new RequiredSettingsFragment();
        }

        return null;
    }

    /**
     * <p>
     * Creates a fragment for the admin activation, if pending tasks are not handled.
     * </p>
     *
     * @return The required settings fragment if settings are pending, the information fragment
     * if the device admin is not active yet. Otherwise, returns null.
     */
    public static Fragment createAdminFragment(Context context) {
        // For a device owner or managed profile, isSetupRequired is the negation of
        // isRequiredSettingsPending, so this condition holds for them in any settings state. Only
        // automatic registration keeps them from getting the settings fragment.
        if ((isRequiredSettingsPending(context) || isSetupRequired(context)) && !ProvisioningExtras.isAutomaticRegistration(context)) {
            return new RequiredSettingsFragment();
        }

        // Once the settings checks pass, the information screen is returned until
        // DeviceAdminEventReceiver is an active device admin.
        final ComponentName component = new ComponentName(context, DeviceAdminEventReceiver.class);
        final DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm.isAdminActive(component)) {
            return null;
        }

        return new InformationTabsFragment();
    }

    /**
     * <p>
     * Gets the message that will be displayed in a toast.
     * The message will be provided according to the current status of the setup.
     * </p>
     *
     * @param context The current context.
     * @return The message to show in a toast.
     */
    public static String getToastMessage(Context context) {
        // The text follows the step getSetupState reports. Steps with no message here, such as the
        // call redirection role and COMPLETE, give an empty string.
        switch (getSetupState(context)) {
            case ACCESSIBILITY_SERVICE:
                // In this state the service is inactive. If the settings switch still reads
                // enabled, a different message is shown than when the switch is off.
                return AppUtil.isAccessibilityEnabledInSettings(context)
                        ? context.getString(R.string.accessibility_disable_toast_msg)
                        : context.getString(R.string.accessibility_toast_msg);
            case USAGE_STATS:
                return context.getString(R.string.usage_stats_toast_msg);
            case WORK_USAGE_STATS:
                return context.getString(R.string.usage_stats_toast_msg);
            case WRITE_SETTINGS_PERMISSION:
                return context.getString(R.string.required_setting_scan_write_message);
            case PERMISSION_SETTING:
            case MANAGE_EXTERNAL_STORAGE_PERMISSION_SETTING:
                return context.getString(R.string.required_setting_permission_message);
            default:
                return "";
        }
    }

    /**
     * <p>
     * The account screen replaces the required settings on a device owner whose Google account is
     * still the temporary Android Enterprise account from provisioning.
     * </p>
     *
     * @param context The current context.
     * @return True if the account modify screen is to be shown.
     */
    public static boolean isAccountModifyMode(Context context) {
        return DeviceOwnerUtil.isDeviceOwnerApp2(context) && DeviceOwnerUtil.isGoogleAccountAfw(context);
    }

    /**
     * <p>
     * Checks whether the call redirection role has to be held by this application.
     * </p>
     *
     * @return True if the role is available and the outgoing call policy requires call
     * redirection. False otherwise.
     */
    public static boolean isRoleSupported(Context context) {
        // Each check returns false early. The platform-level check must come first because
        // isCallRedirectionRoleAvailable uses the role service. Both policy reads default to
        // false, so an unset policy means the role is not required.
        if (!DeviceCapabilities.isAtLeastQ()) {
            return false;
        }

        if (!isCallRedirectionRoleAvailable(context)) {
            return false;
        }

        if (!OutgoingCallPolicy2.getOutgoingCallEnabled(context, false)) {
            return false;
        }
        if (!OutgoingCallPolicy2.getUseCallRedirection(context, false)) {
            return false;
        }

        return true;
    }

    /**
     * <p>
     * Checks whether the call redirection role is active in the device.
     * It also checks whether the role can be available for the current device.
     * </p>
     *
     * @return True if the role is active. False otherwise.
     */
    public static boolean isCallRedirectionRoleActive(Context context) {
        // Unlike isRoleSupported, this ignores the outgoing-call policy and reports only whether
        // the role exists on the device and this app holds it.
        if (!DeviceCapabilities.isAtLeastQ()) {
            return false;
        }

        if (!isCallRedirectionRoleAvailable(context)) {
            return false;
        }

        if (!isCallRedirectionRoleHeld(context)) {
            return false;
        }

        return true;
    }

    /**
     * <p>
     * Gets the required permissions for the current device / SDK version and build variant.
     * </p>
     *
     * @return The list of the required permissions for the current device / SDK version and build
     * variant.
     */
    public static String[] getRequiredPermissions() {
        // The checks run from the newest platform to the oldest and the first match wins, with dev
        // builds (judged on the application context) getting the restricted tables. Example: a
        // non-dev build where isAtLeastS is true but isAtLeastT is false returns
        // permissionsWithBluetooth, which has 16 entries. The shared static array itself is
        // returned, so callers must not modify it.
        if (PackageChecker.isDevBuild(SynerenApplication.AppStatus.getAppContext())) {
            if (DeviceCapabilities.isAtLeastT()) {
                return restrictedPermissionsWithNotifications;
            } else if (DeviceCapabilities.isAtLeastS()) {
                return restrictedPermissionsWithBluetooth;
            } else if (DeviceCapabilities.isAtLeastR()) {
                return restrictedPermissionsWithPhoneNumbers;
            } else if (DeviceCapabilities.isAtLeastQ()) {
                return restrictedPermissionsWithBackgroundLocation;
            } else {
                return restrictedLegacyPermissions;
            }
        } else {
            if (DeviceCapabilities.isAtLeastT()) {
                return permissionsWithNotifications;
            } else if (DeviceCapabilities.isAtLeastS()) {
                return permissionsWithBluetooth;
            } else if (DeviceCapabilities.isAtLeastR()) {
                return permissionsWithPhoneNumbers;
            } else if (DeviceCapabilities.isAtLeastQ()) {
                return legacyPermissionsWithBackgroundLocation;
            } else {
                return legacyPermissions;
            }
        }
    }

    /**
     * <p>
     * Gets the list of missing permissions.
     * </p>
     *
     * @param context The current context.
     * @return The list of missing permissions.
     */
    public static ArrayList getMissingPermissions(Context context) {
        // This keeps the order of the required table and uses the strict granted test. The list is
        // empty when hasAllRuntimePermissions would return true, and the raw list holds only
        // permission strings.
        final ArrayList missingPermissions = new ArrayList<String>();
        final String[] permissions = getRequiredPermissions();
        for (String permission : permissions) {
            if (!isPermissionGranted(context, permission)) {
                missingPermissions.add(permission);
            }
        }

        return missingPermissions;
    }

    /**
     * <p>
     * Gets the current setup state.
     * </p>
     *
     * @param context The current context.
     * @return The current setup task state.
     */
    public static SetupState getSetupState(Context context) {
        // Checks run in a fixed priority and the first unmet step is returned. During incomplete
        // setup that is accessibility, then usage stats. Then come usage stats for a ready device
        // owner, the work flag after provisioning, write settings, runtime permissions, all-files
        // access and finally the call redirection role. Example: with no provisioning phase
        // pending, missing write access plus a denied permission gives WRITE_SETTINGS_PERMISSION,
        // not PERMISSION_SETTING.
        if (DeviceOwnerUtil.isSetupIncomplete(context)) {
            if (!AppUtil.isAccessibilityServiceActive(context)) {
                return SetupState.ACCESSIBILITY_SERVICE;
            } else if (!(AppUtil.hasUsageStatsPermission(context))) {
                return SetupState.USAGE_STATS;
            }
        }

        if (DeviceOwnerUtil.isDeviceOwnerReady(context)) {
            if (!(AppUtil.hasUsageStatsPermission(context))) {
                return SetupState.USAGE_STATS;
            }
        }

        if (DeviceOwnerUtil.isProvisioningComplete(context)) {
            // When the control service is reachable, its flag decides, and a null answer lets the
            // step pass. When it is not reachable, the local usage-stats permission is checked
            // instead.
            if (ControlServiceClient.isAvailable(context)) {
                final Boolean enabled = ControlServiceClient.getInstance().getUsageStatsEnabled();
                if ((enabled != null) && (!enabled)) {
                    return SetupState.WORK_USAGE_STATS;
                }
            } else {
                if (!(AppUtil.hasUsageStatsPermission(context))) {
                    return SetupState.WORK_USAGE_STATS;
                }
            }
        }

        if (!Settings.System.canWrite(context)) {
            return SetupState.WRITE_SETTINGS_PERMISSION;
        }

        // This step comes after write settings, so the permission screen is reported only once
        // system-settings write access is granted.
        if (!hasNoRuntimePermissions(context)) {
            return SetupState.PERMISSION_SETTING;
        }

        if (!isAllFilesAccessGranted()) {
            return SetupState.MANAGE_EXTERNAL_STORAGE_PERMISSION_SETTING;
        }

        // The role is checked last, so DEFAULT_CALL_REDIRECTION_APP, which isActivityAllowed uses
        // to refuse every activity, appears only after every other step passes.
        if (!isCallRedirectionSet(context)) {
            return SetupState.DEFAULT_CALL_REDIRECTION_APP;
        }

        return SetupState.COMPLETE;
    }

    /**
     * <p>
     * Refreshes the cached settings.
     * </p>
     *
     * @param context The current context.
     */
    public static void refreshCachedStates(Context context) {
        // Reseeds the cached flags from the current platform state, so the next updateCachedStates
        // call compares against fresh values.
        AccessibilityGuard.refreshEnabled(context);

        accessibilityEnabled = AppUtil.isAccessibilityEnabledInSettings(context);
        usageStatsEnabled = AppUtil.hasUsageStatsPermission(context);

        try {
            // The callback updates workUsageStatsEnabled whenever the control service reports a
            // change. If binding fails, the error is logged and the cached flag keeps its previous
            // value.
            ControlServiceClient.getInstance().registerUsageStatsCallback(new ManagerCallbackAdapter() {
                @Override
                public void onEnabledChanged(boolean enabled) {
                    workUsageStatsEnabled = enabled;
                }
            });
        } catch (BindServiceException e) {
            Logger.error(e.getMessage());
        }
        try {
            // A failing query is logged and leaves writeSettingsEnabled unchanged.
            writeSettingsEnabled = Settings.System.canWrite(context);
        } catch (Exception e) {
            Logger.error(e.getLocalizedMessage());
        }
        storageManagerEnabled = isAllFilesAccessGranted();
    }

    /**
     * Only called after an isAtLeastQ check, because the role service this looks up is not
     * available below that level.
     */
    private static boolean isCallRedirectionRoleAvailable(Context context) {
        RoleManager roleManager = (RoleManager) context.getSystemService(Context.ROLE_SERVICE);
        return roleManager.isRoleAvailable(RoleManager.ROLE_CALL_REDIRECTION);
    }

    /**
     * Reached only through isCallRedirectionSet after isRoleSupported passed, or from
     * isCallRedirectionRoleActive after its own platform check, so the role service exists.
     */
    private static boolean isCallRedirectionRoleHeld(Context context) {
        RoleManager roleManager = (RoleManager) context.getSystemService(Context.ROLE_SERVICE);
        return roleManager.isRoleHeld(RoleManager.ROLE_CALL_REDIRECTION);
    }

    /**
     * <p>
     * Checks whether all required runtime permissions are granted.
     * </p>
     */
    public static boolean hasAllRuntimePermissions(Context context) {
        final String[] permissions = getRequiredPermissions();
        for (String permission : permissions) {
            if (!isPermissionGranted(context, permission)) {
                return false;
            }
        }

        return true;
    }

    public static boolean isPermissionDenied(Context context, String permission) {
        // Below targetSdk M, PermissionChecker also reports app-op denials, and only
        // PERMISSION_DENIED_APP_OP counts as denied there. At M or above, the ordinary self-check
        // decides, and PERMISSION_DENIED is the only denied result.
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        if (targetSdkVersion < Build.VERSION_CODES.M) {
            int result = PermissionChecker.checkSelfPermission(context, permission);
            return result == PermissionChecker.PERMISSION_DENIED_APP_OP;
        } else {
            int result = context.checkSelfPermission(permission);
            return result == PackageManager.PERMISSION_DENIED;
        }
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        // Unlike isPermissionDenied, any result other than granted returns false in both branches,
        // including app-op denials below targetSdk M.
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        if (targetSdkVersion < Build.VERSION_CODES.M) {
            int result = PermissionChecker.checkSelfPermission(context, permission);
            return result == PackageManager.PERMISSION_GRANTED;
        } else {
            int result = context.checkSelfPermission(permission);
            return result == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * <p>
     * Checks whether setup is required or not.
     * Setup is only considered for a device owner or a managed profile whose required
     * settings are not pending.
     * </p>
     *
     * @param context The current context.
     * @return True if setup is required; false otherwise.
     */
    public static boolean isSetupRequired(Context context) {
        // Returns true only for a device owner or managed profile with nothing pending. Every
        // other device reports false whatever its settings.
        if (DeviceOwnerUtil.isDeviceOwnerApp2(context) || DeviceOwnerUtil.isManagedProfile(context)) {
            return !isRequiredSettingsPending(context);
        }

        return false;
    }

    public static boolean needsSettingsAttention(Context context, String packageName) {
        // A non-empty packageName, the foreground app, relaxes this check. It fires when
        // accessibility and usage stats are both off, or when either is off in
        // com.android.settings. Example: accessibility on and usage stats off in com.example.app
        // falls through to the later checks, while the same state in com.android.settings returns
        // true. An empty or null name fires when either is off.
        if (DeviceOwnerUtil.isSetupIncomplete(context)) {
            boolean accessActive = AppUtil.isAccessibilityServiceActive(context);
            boolean usageStatsActive = AppUtil.hasUsageStatsPermission(context);

            if (!TextUtils.isEmpty(packageName)) {
                if (!accessActive && !usageStatsActive) {
                    return true;
                } else if ((accessActive && usageStatsActive) == false && packageName.equals("com.android.settings")) {
                    return true;
                }
            } else {
                if (!accessActive || !usageStatsActive) {
                    return true;
                }
            }
        }

        // The remaining checks match getSetupState's, though call redirection is tested before
        // write settings here. Any failure returns true, so that order does not change the result.
        if (DeviceOwnerUtil.isDeviceOwnerReady(context)) {
            boolean isEnabled = AppUtil.hasUsageStatsPermission(context);
            if (!isEnabled) {
                return true;
            }
        }

        if (DeviceOwnerUtil.isProvisioningComplete(context)) {
            if (ControlServiceClient.isAvailable(context)) {
                final Boolean enabled = ControlServiceClient.getInstance().getUsageStatsEnabled();
                if ((enabled != null) && (!enabled)) {
                    return true;
                }
            } else {
                boolean isEnabled = AppUtil.hasUsageStatsPermission(context);
                if (!isEnabled) {
                    return true;
                }
            }
        }

        if (!isCallRedirectionSet(context)) {
            return true;
        }

        if (!Settings.System.canWrite(context)) {
            return true;
        }

        if (!hasNoRuntimePermissions(context)) {
            return true;
        }

        if (!isAllFilesAccessGranted()) {
            return true;
        }

        return false;
    }

    /**
     * <p>
     * Enforces the required settings.
     * </p>
     *
     * @param context The current context.
     * @return True if the required settings are forced to be set; false otherwise.
     */
    public static boolean enforceRequiredSettings(Context context, CurrentAppInfo event) {
        // needsAttention uses the foreground package, so it can be false for an app other than
        // Settings while isRequiredSettingsPending, which passes no package, is still true.
        boolean needsAttention = needsSettingsAttention(context, event.getPackageName());
        // With nothing needing attention, updateCachedStates reports true only when the stored
        // required_settings_enabled flag was false, so finishing happens once per transition.
        // Otherwise it reports whether any cached setting flipped.
        boolean showFinishDlg = updateCachedStates(context, !needsAttention);

        if (ActivityLauncher.isDeviceReady(context)) {
            if (needsAttention) {
                if (showFinishDlg) {
                    // A setting changed while some remain unmet. The forced screen's task is
                    // closed and, if the strict check still finds something pending, reopened so
                    // it shows the current step.
                    ActivityTaskUtil.finishTaskByClass(context, ForceCommandActivity.class.getName(), true, showFinishDlg);

                    if (isRequiredSettingsPending(context)) {
                        ActivityLauncher.startForceCommand(context, SetupStep.REQUIRED_SETTINGS);
                    }
                } else if (!event.getClassName().equals(ForceCommandActivity.class.getName()) &&
                        !SynerenApplication.AppStatus.isActivityShowing(SetupCompleteActivity.class.getName())) {
                    // When nothing changed, the forced screen is launched unless it is already the
                    // foreground class or the setup-complete screen is showing.
                    ActivityLauncher.startForceCommand(context, SetupStep.REQUIRED_SETTINGS);
                }
                // Returns true whenever attention is needed on a ready device, whether or not a
                // screen was launched here.
                return true;
            } else if (showFinishDlg) {
                // Everything is met and this is the first event to see it, so the forced screen's
                // task is closed.
                ActivityTaskUtil.finishTaskByClass(context, ForceCommandActivity.class.getName(), true, showFinishDlg);
            }
        } else if (showFinishDlg && !event.getClassName().equals(SettingsAppStartActivity.class.getName())) {
            // Before the device is ready, a state change closes the system Settings task unless
            // the event comes from SettingsAppStartActivity.
            ActivityTaskUtil.finishTaskByClass(context, "com.android.settings", false, showFinishDlg);
        }

        return false;
    }

    private static boolean updateCachedStates(Context context, boolean enabled) {
        boolean isEnabled;
        boolean isUpdate = false;

        AccessibilityGuard.checkAccessibilityState(context);

        // Accessibility and usage stats are compared only in the phases where getSetupState checks
        // them. Each difference updates the cache and marks a change.
        if (DeviceOwnerUtil.isSetupIncomplete(context)) {
            isEnabled = AppUtil.isAccessibilityEnabledInSettings(context);

            if (accessibilityEnabled != isEnabled) {
                accessibilityEnabled = isEnabled;
                isUpdate = true;
            }

            isEnabled = AppUtil.hasUsageStatsPermission(context);

            if (usageStatsEnabled != isEnabled) {
                usageStatsEnabled = isEnabled;
                isUpdate = true;
            }
        }

        if (DeviceOwnerUtil.isDeviceOwnerReady(context)) {
            isEnabled = AppUtil.hasUsageStatsPermission(context);

            if (usageStatsEnabled != isEnabled) {
                usageStatsEnabled = isEnabled;
                isUpdate = true;
            }
        }

        // Write access and all-files access are compared in every phase, matching getSetupState,
        // which always checks them.
        isEnabled = Settings.System.canWrite(context);

        if (writeSettingsEnabled != isEnabled) {
            writeSettingsEnabled = isEnabled;
            isUpdate = true;
        }

        isEnabled = isAllFilesAccessGranted();

        if (storageManagerEnabled != isEnabled) {
            storageManagerEnabled = isEnabled;
            isUpdate = true;
        }

        if (DeviceOwnerUtil.isProvisioningComplete(context)) {
            if (ControlServiceClient.isAvailable(context)) {
                // The service's value counts only when it is non-null. A null answer leaves both
                // the cached flag and the change marker untouched.
                if (workUsageStatsEnabled != null) {
                    Boolean stats = ControlServiceClient.getInstance().getUsageStatsEnabled();

                    if (stats != null) {
                        if (workUsageStatsEnabled != stats) {
                            workUsageStatsEnabled = stats;
                            isUpdate = true;
                        }
                    }
                }
            } else {
                isEnabled = AppUtil.hasUsageStatsPermission(context);

                if (workUsageStatsEnabled != isEnabled) {
                    workUsageStatsEnabled = isEnabled;
                    isUpdate = true;
                }
            }
        }

        // When enabled is true, this replaces isUpdate, so earlier flips are dropped and the
        // result is true only if the stored flag was false. Example: the first call after
        // everything is met reads false, stores true and returns true, and the next reads true and
        // returns false. When enabled is false, the flag is reset so the next fully met state
        // reports again.
        if (enabled) {
            isEnabled = PrefsHelper.getBoolean(context, "required_settings_enabled", false);
            PrefsHelper.putBoolean(context, "required_settings_enabled", true);

            isUpdate = (isEnabled != enabled);
        } else {
            PrefsHelper.putBoolean(context, "required_settings_enabled", false);
        }

        return isUpdate;
    }
}
