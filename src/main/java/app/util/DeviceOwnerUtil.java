/*
 * Wraps DevicePolicyManager calls behind checks of the app's management role and the platform
 * level, so callers can call them on any device and get a no-op, false, -1, an empty value or null
 * where the call does not apply. The role checks are isDeviceOwnerApp2, isManagedProfile,
 * isOrganizationOwnedWithProfile, isOrgOwnedProfileOwner and isAffiliatedUser, and they decide
 * which branch each other method takes. The admin passed to DevicePolicyManager is always a
 * component built from DeviceAdminEventReceiver. A second group keeps provisioning state in shared
 * preferences: a profile provisioning status and several account names, which later calls read to
 * decide whether account setup is done and which name to show. A third group adds, removes or
 * checks work accounts through DpcAccountManager and AccountManager, partly on new background
 * threads.
 */
package app.util;

import static android.app.admin.DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.syneren.android.mdm.control.ControlServiceClient;

import app.config.AppPolicy;
import app.config.MmsSettings;
import app.prefs.AppSettingsDao;
import app.prefs.SharedPreferences2;

import policy.AppOperationPolicy;
import policy.PolicyDispatcher;
import policy.WorkAppOperationPolicy;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.R;
import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.syneren.command.profile.managed.policytransparency.LongSupportMessageSetting;
import com.syneren.android.mdm.syneren.command.profile.managed.policytransparency.ShortSupportMessageSetting;
import com.google.android.apps.work.dpcsupport.AccountRemovalCallback;
import com.google.android.apps.work.dpcsupport.AddAccountListener;
import com.google.android.apps.work.dpcsupport.DpcAccountManager;
import com.google.android.apps.work.dpcsupport.ManagedConfigurationsProxyEnabler;
import com.google.android.apps.work.dpcsupport.WorkEnvironmentCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * DeviceOwnerの操作を行います。
 */
public abstract class DeviceOwnerUtil {

    /**
     * Get the list of default installed applications.
     * @param context context
     * @return default install apps list
     */
    public static List getDefaultInstallApps(Context context) {
        // Starts with an empty list, so a missing or empty preference gives an empty result. The
        // stored value is the comma-joined package list written by saveDefaultInstallApps.
        List list = new ArrayList();
        String apps = (String)SharedPreferences2.getPreference(context, "default_install_applications", "");
        if (!TextUtils.isEmpty(apps)) {
            // Arrays.asList over the split array gives a fixed-size list, so callers can read it
            // but add or remove throws UnsupportedOperationException. For example, "a,b" gives [a,
            // b].
            list = Arrays.asList(apps.split(","));
        }
        return list;
    }

    /**
     * Saves the list of default installed applications.
     * @param context Context
     */
    public static void saveDefaultInstallApps(Context context) {
        // Flag 0 asks for every installed application without extra metadata. The result is a
        // snapshot of what is installed at call time, which getDefaultInstallApps later returns.
        List<ApplicationInfo> list = context.getPackageManager().getInstalledApplications(0);
        // The HashSet drops duplicate package names, so the saved order follows set iteration and
        // is not fixed between calls.
        Set<String> apps = new HashSet<>();
        for (ApplicationInfo info : list) {
            apps.add(info.packageName);
        }
        String appsStr = "";
        for (String app : apps) {
            // Joins with commas and no leading separator. The first name starts the string and
            // each later one is appended after a comma, so {a, b} becomes "a,b". An empty set
            // stays "", which getDefaultInstallApps reads back as an empty list.
            if (TextUtils.isEmpty(appsStr)) {
                appsStr = app;
            } else {
                appsStr = appsStr + "," + app;
            }
        }
        // Overwrites any baseline saved before rather than merging with it.
        SharedPreferences2.putPreference(context, "default_install_applications", appsStr);
    }

    /**
     * Does nothing unless this app is the device owner. Otherwise it sets a fixed profile name for
     * the admin component and then resets both the short and the long support message.
     */
    public static void setDeviceOwnerProfileName(Context context) {
        if (isDeviceOwnerApp2(context)) {
            ComponentName componentName = getAdminComponent(context);
            DevicePolicyManager devicePolicyManager =  SynerenApplication.AppStatus.getDevicePolicyManager(context);
            devicePolicyManager.setProfileName(componentName, "Example MDM Device Owner");

            // サポートメッセージの更新
            new ShortSupportMessageSetting(context).resetSupportMessage();
            new LongSupportMessageSetting(context).resetSupportMessage();
        }
    }

    public static void resetSupportMessages(Context context) {
        // Covers only an organization-owned managed profile. A device owner gets the same reset
        // through setDeviceOwnerProfileName.
        if (isOrgOwnedProfileOwner(context)) {
            // サポートメッセージの更新
            new ShortSupportMessageSetting(context).resetSupportMessage();
            new LongSupportMessageSetting(context).resetSupportMessage();
        }
    }

    /**
     * Returns false below Lollipop without touching DevicePolicyManager. From Lollipop it asks
     * whether the package given by AppStatus.getPackageName2 is the device owner. Many methods
     * below use this as their first gate, so its answer decides whether they do anything at all.
     */
    public static boolean isDeviceOwnerApp2(Context context) {
        boolean ret = false;
        if (DeviceCapabilities.isLollipopOrLater()) {
            DevicePolicyManager devicePolicyManager = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            ret = devicePolicyManager.isDeviceOwnerApp(SynerenApplication.AppStatus.getPackageName2());
        }
        return ret;
    }

    /**
     * Same check using the application context held by AppStatus, for callers that have no Context
     * at hand.
     */
    public static boolean isCurrentAppDeviceOwner() {
        return isDeviceOwnerApp2(SynerenApplication.AppStatus.getAppContext());
    }

    /**
     * Unlike isDeviceOwnerApp2 there is no API-level guard, and the package comes from
     * context.getPackageName(). isManagedProfile relies on this check only on Lollipop and
     * Marshmallow.
     */
    public static boolean isProfileOwnerApp2(Context context) {
        boolean ret = false;
        DevicePolicyManager devicePolicyManager = SynerenApplication.AppStatus.getDevicePolicyManager(context);
        ret = devicePolicyManager.isProfileOwnerApp(context.getPackageName());
        return ret;
    }

    public static void clearDeviceOwner(Context context) {
        // Returns at once when not device owner. Once the clear succeeds, isDeviceOwnerApp2 is
        // false, so every device-owner-gated method here becomes a no-op.
        if (!isDeviceOwnerApp2(context)) return;
        DevicePolicyManager devicePolicyManager = SynerenApplication.AppStatus.getDevicePolicyManager(context);
        devicePolicyManager.clearDeviceOwnerApp(SynerenApplication.AppStatus.getPackageName2());
    }

    public static void setPermissionGrantState(Context context, String packageName, String permission,
                                               int grantState) {
        // Needs a managed state (device owner or managed profile) and Marshmallow, where runtime
        // permission grant states exist. Any exception is caught and logged as a warning, so a bad
        // permission name does not reach the caller.
        if (isDeviceManaged(context) && DeviceCapabilities.isMarshmallowOrLater()) {
            DevicePolicyManager devicePolicyManager = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            ComponentName admin = getAdminComponent(context);
            try {
                // The boolean from setPermissionGrantState is only logged and is not returned, so
                // callers cannot tell success from refusal.
                Logger.debug(permission + " setPermissionGrantState result:"
                        + String.valueOf(devicePolicyManager.setPermissionGrantState(admin, packageName,
                        permission, grantState)));
            } catch (Exception ex) {
                Logger.warn("setPermissionGrantState error " + permission);
            }
        }
    }

    /**
     * Only policies whose non-empty product id (the app's package; AppPolicy's packageName holds
     * the profile uuid) equals packageName are applied, in list order, so
     * a later matching policy overrides an earlier one for the same permission. packageName must
     * not be null once any policy has a package name.
     */
    public static void applyPermissionGrants(Context context, String packageName, List<AppPolicy> policies) {
        if (isDeviceManaged(context)) {
            // The Marshmallow check sits inside the managed check. Both lead to the same result:
            // nothing is applied.
            if (!DeviceCapabilities.isMarshmallowOrLater()) return;

            for (AppPolicy policy : policies) {
                String appPackageName = policy.getProductId();
                if (!TextUtils.isEmpty(appPackageName) && packageName.equals(appPackageName)) {
                    // Delegates to setPermissionGrantStates, which repeats the managed and
                    // Marshmallow checks and catches each entry's failure separately, so one bad
                    // entry does not stop the rest of the list.
                    DeviceOwnerUtil.setPermissionGrantStates(context, packageName, policy.getPermissions());
                }
            }
        }
    }

    public static void setPermissionGrantStates(Context context, String packageName,
                                                List<AppPolicy.PermissionEntry> entries) {
        // Applies each entry's own state to packageName. An empty entries list does nothing, and a
        // null list throws when the loop starts.
        if (isDeviceManaged(context)) {
            if (!DeviceCapabilities.isMarshmallowOrLater()) return;

            DevicePolicyManager devicePolicyManager = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            ComponentName admin = getAdminComponent(context);
            for (AppPolicy.PermissionEntry entry : entries) {
                // Each entry has its own try block, so a failing permission logs a warning and the
                // loop goes on with the next entry.
                try {
                    boolean result = devicePolicyManager.setPermissionGrantState(admin, packageName,
                            entry.getPermissionId(), entry.getState());
                    final StringBuilder permission = new StringBuilder()
                            .append(entry.getPermissionId())
                            .append(" setPermissionGrantState result:")
                            .append(String.valueOf(result));
                    Logger.debug(permission.toString());
                } catch (Exception ex) {
                    Logger.warn("setPermissionGrantState error " + entry.getPermissionId());
                }
            }
        }
    }

    public static void setPermissionGrantStatesTo(Context context, String packageName,
                                      List<AppPolicy.PermissionEntry> entries, int grantState) {
        // Same loop as setPermissionGrantStates, except that it ignores each entry's state and
        // writes the single grantState to every permission in the list.
        if (isDeviceManaged(context)) {
            if (!DeviceCapabilities.isMarshmallowOrLater()) return;

            DevicePolicyManager devicePolicyManager = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            ComponentName admin = getAdminComponent(context);
            for (AppPolicy.PermissionEntry entry : entries) {
                // Failures are caught for each entry, as in setPermissionGrantStates, so one
                // rejected permission does not stop the others.
                try {
                    boolean result = devicePolicyManager.setPermissionGrantState(admin, packageName,
                            entry.getPermissionId(), grantState);
                    final StringBuilder permission = new StringBuilder()
                            .append(entry.getPermissionId())
                            .append(" setPermissionGrantState result:")
                            .append(String.valueOf(result));
                    Logger.debug(permission.toString());
                } catch (Exception ex) {
                    Logger.warn("setPermissionGrantState error " + entry.getPermissionId());
                }
            }
        }
    }

    public static boolean rebootDevice(Context context) {
        boolean ret;
        // Returns false and does nothing unless device owner. A true result only means that reboot
        // was called; an exception from DevicePolicyManager is not caught and reaches the caller.
        if (isDeviceOwnerApp2(context)) {
            DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            dpm.reboot(getAdminComponent(context));
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }

    public static boolean requestBugreport(Context context) {
        // Needs both device owner and Nougat, the level at which requestBugreport exists.
        // Otherwise it returns false. When both hold, the result is the one DevicePolicyManager
        // returns.
        if (isDeviceOwnerApp2(context) && DeviceCapabilities.isNougatOrLater()) {
            DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            return dpm.requestBugreport(getAdminComponent(context));
        }
        return false;
    }

    public static int getPersonalAppsSuspendedReasons2(Context context) {
        // 0 means no suspension reason bits are set. It is returned for every state except an
        // organization-owned managed profile.
        int ret = 0;
        if (isOrgOwnedProfileOwner(context)) {
            DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            ret = dpm.getPersonalAppsSuspendedReasons(new ComponentName(context, DeviceAdminEventReceiver.class));
        }
        return ret;
    }

    public static void setPersonalAppsSuspended2(Context context, boolean suspended) {
        // Acts only for an organization-owned managed profile. It suspends or unsuspends the
        // personal apps of the device as a whole.
        if (isOrgOwnedProfileOwner(context)) {
            DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            dpm.setPersonalAppsSuspended(new ComponentName(context, DeviceAdminEventReceiver.class), suspended);
        }
    }

    public static void clearLockTaskPackages(Context context) {
        // Same gate as isLockTaskPermitted2: device owner, or a managed profile whose user is
        // affiliated. The empty array empties the lock-task allowlist of this admin.
        if (isDeviceOwnerApp2(context) || (isManagedProfile(context) && isAffiliatedUser(context))) {
            DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            dpm.setLockTaskPackages(getAdminComponent(context), new String[]{});
        }
    }

    public static boolean isManagedProfilePasswordSufficient(Context context) {
        // Anything that is not a managed profile counts as sufficient, so false can only come from
        // a work profile whose own password does not meet the policy.
        if (!isManagedProfile(context)) return true;
        DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
        return checkActivePasswordSufficient(dpm);
    }

    private static boolean checkActivePasswordSufficient(DevicePolicyManager dpm) {
        boolean ret;
        // An IllegalStateException from the check is logged and reported as insufficient, so
        // callers see false instead of an exception.
        try {
            ret = dpm.isActivePasswordSufficient();
        } catch (IllegalStateException e) {
            Logger.error(e.getMessage());
            ret = false;
        }
        return ret;
    }

    public static boolean isDevicePasswordSufficient(Context context) {
        DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
        ComponentName admin = new ComponentName(context, DeviceAdminEventReceiver.class);
        // On Nougat and later, a managed profile switches to the parent-profile instance, so the
        // check covers the screen lock of the device rather than the work profile's own lock.
        // Every other case checks the calling user's own instance.
        if (DeviceCapabilities.isNougatOrLater()) {
            if (isManagedProfile(context)) {
                dpm = dpm.getParentProfileInstance(admin);
            }
        }
        return checkActivePasswordSufficient(dpm);
    }

    // 端末全体（仕事用プロファイルでは親プロファイル）のパスワード複雑さ
    public static int getDeviceRequiredPasswordComplexity(Context context) {
        // -1 means not applicable. It is returned below S, where getRequiredPasswordComplexity is
        // not available.
        if (!DeviceCapabilities.isAtLeastS()) {
            return -1;
        }
        // A work profile that is neither affiliated nor organization-owned also gets -1, so the
        // device-wide value is read only for device owners, organization-owned profiles,
        // affiliated profiles or unmanaged use.
        if (isPersonalProfileOnly(context)) {
            return -1;
        }
        DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
        ComponentName admin = new ComponentName(context, DeviceAdminEventReceiver.class);
        // A managed profile reads the parent instance (the device lock). Any other state reads its
        // own instance.
        return (isManagedProfile(context) ? dpm.getParentProfileInstance(admin) : dpm)
                .getRequiredPasswordComplexity();
    }

    public static int getDevicePasswordQuality(Context context) {
        DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
        ComponentName admin = new ComponentName(context, DeviceAdminEventReceiver.class);
        // Unlike the complexity getter this has no S guard and never returns -1. Below Nougat, or
        // outside a managed profile, it reads the quality this admin set on the calling user.
        return (DeviceCapabilities.isNougatOrLater() && isManagedProfile(context)
                ? dpm.getParentProfileInstance(admin) : dpm).getPasswordQuality(admin);
    }

    public static int getProfileRequiredPasswordComplexity(Context context) {
        // Mirrors getDeviceRequiredPasswordComplexity in reverse. Only a plain work profile or an
        // organization-owned profile gets a value, and device owners and unmanaged use get -1.
        if (!DeviceCapabilities.isAtLeastS()) {
            return -1;
        }
        if (!isPersonalProfileOnly(context) && !isOrgOwnedProfileOwner(context)) {
            return -1;
        }
        DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
        return dpm.getRequiredPasswordComplexity();
    }

    public static int getProfilePasswordQuality(Context context) {
        // Same gate as getProfileRequiredPasswordComplexity but with no S check, because
        // getPasswordQuality exists on older levels.
        if (!isPersonalProfileOnly(context) && !isOrgOwnedProfileOwner(context)) {
            return -1;
        }
        DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
        return dpm.getPasswordQuality(new ComponentName(context, DeviceAdminEventReceiver.class));
    }

    public static void enableSystemApps(Context context, boolean reprovisioningEnabled) {
        // Collects system apps first and enables them after the scan. Apps without FLAG_SYSTEM are
        // skipped at once. When reprovisioning is off, packages that AppUtil.isExcludedApp reports
        // are also left out; when it is on, every system app is enabled, excluded ones included.
        if (isDeviceManaged(context)) {
            DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            ComponentName admin = getAdminComponent(context);
            List<String> apps = new ArrayList<>();
            PackageManager manager = context.getPackageManager();
            List<ApplicationInfo> applicationInfoList = AppUtil.getInstalledApplications(manager);
            for (ApplicationInfo appInfo : applicationInfoList) {
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) continue;
                boolean skip = false;
                if (!reprovisioningEnabled) {
                    if (AppUtil.isExcludedApp(context, appInfo.packageName)) {
                        skip = true;
                    }
                }
                if (!skip) {
                    apps.add(appInfo.packageName);
                }
            }
            if (!apps.isEmpty()) {
                for (String name : apps) {
                    // One enableSystemApp call per package. A failure here is not caught, so it
                    // stops the remaining packages.
                    dpm.enableSystemApp(admin, name);
                }
            }
        }
    }

    public static boolean isSetupComplete(Context context) {
        // Returns true when the app is neither device owner nor managed profile, or when a vendor
        // key is stored. So a managed device with no vendor key is the only case that returns
        // false.
        if ((!isDeviceOwnerApp2(context) && !isManagedProfile(context))
                || !TextUtils.isEmpty(MmsSettings.loadVendorKey(context))) {
            return true;
        }
        return false;
    }

    public static boolean isDeviceOwnerReady(Context context) {
        // The app-operation flag defaults to false when it has never been stored, so a new device
        // owner is not ready until the flag is written.
        return isDeviceOwnerApp2(context) && AppOperationPolicy.getAppOperationEnabled(context, false);
    }

    public static boolean isDeviceManaged(Context context) {
        // The base managed check: device owner, or a managed profile of any kind (plain,
        // affiliated or organization-owned).
        return isDeviceOwnerApp2(context) || isManagedProfile(context);
    }

    /**
     * Neither device owner nor managed profile: the plain device-admin setup, where the
     * accessibility service and usage access are still required.
     */
    public static boolean isSetupIncomplete(Context context) {
        return !isDeviceManaged(context);
    }

    public static boolean isProvisioningComplete(Context context) {
        // All three must hold: managed, the work app-operation flag set (default false), and
        // either registration with the control service or an organization-owned profile, which
        // counts as complete without registration.
        return isDeviceManaged(context) && WorkAppOperationPolicy.getAppOperationEnabled(context,
                false) && (ControlServiceClient.isRegistered(context) || isOrgOwnedProfileOwner(context));
    }

    public static ComponentName getAdminComponent(Context context) {
        // A new component on each call. It names the same receiver that the methods building their
        // own ComponentName use.
        return new ComponentName(context, DeviceAdminEventReceiver.class);
    }

    public static boolean addUserRestriction(Context context, String restriction) {
        // Gating and the DevicePolicyManager call are left to DevicePolicyUtil.
        return DevicePolicyUtil.addUserRestriction(context, restriction);
    }

    public static boolean clearUserRestriction(Context context, String restriction) {
        return DevicePolicyUtil.clearUserRestriction(context, restriction);
    }

    public static void addDefaultUserRestrictions(Context context) {
        // Device owner only. It adds five restrictions and clears none, so restrictions set
        // elsewhere stay in place.
        if (isDeviceOwnerApp2(context)) {
            DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            ComponentName admin = getAdminComponent(context);
            dpm.addUserRestriction(admin, UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);
            dpm.addUserRestriction(admin, UserManager.DISALLOW_DEBUGGING_FEATURES);
            dpm.addUserRestriction(admin, UserManager.DISALLOW_MODIFY_ACCOUNTS);
            dpm.addUserRestriction(admin, UserManager.DISALLOW_ADD_USER);
            dpm.addUserRestriction(admin, UserManager.DISALLOW_SAFE_BOOT);
        }
    }

    /**
     * Both blocks can run for an organization-owned profile. Two restrictions are set on the
     * profile directly, and two more go through DevicePolicyUtil.addParentUserRestriction.
     */
    public static void addProfileUserRestrictions(Context context) {
        if (isManagedProfile(context)) {
            // Applies to the work profile itself: unknown sources and account changes are blocked
            // inside the profile.
            DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            ComponentName admin = getAdminComponent(context);
            dpm.addUserRestriction(admin, UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);
            dpm.addUserRestriction(admin, UserManager.DISALLOW_MODIFY_ACCOUNTS);
        }
        if (isOrgOwnedProfileOwner(context)) {
            // The parent-profile restrictions reach the personal side of an organization-owned
            // device. They go through DevicePolicyUtil rather than this admin's own instance.
            DevicePolicyUtil.addParentUserRestriction(context, UserManager.DISALLOW_DEBUGGING_FEATURES);
            DevicePolicyUtil.addParentUserRestriction(context, UserManager.DISALLOW_SAFE_BOOT);
        }
    }

    public static void migrateApplicationRestrictions(Context context) {
        // Runs two passes in order. The first writes an empty Bundle for every installed package,
        // clearing all restrictions. The second writes the stored grants of each AppPolicy.
        // Packages with no stored policy end up with none, and each stored policy is written after
        // the clear.
        if (isDeviceOwnerApp2(context)) {
            try {
                final List<String> applications = AppUtil.getInstalledPackageNames(context.getPackageManager());
                for (String packageName : applications) {
                    setApplicationRestrictions2(context, packageName, new Bundle());
                }
                // AppSettingsDao.getAll is cast unchecked to a list of AppPolicy.
                for (AppPolicy config : (List<AppPolicy>) AppSettingsDao.getAll(context)) {
                    setApplicationRestrictions2(context, config.getProductId(), config.getGrants());
                }
            } catch (Exception e) {
                Logger.error("migrateApplicationRestrictions error");
            }
        }
    }

    public static void setApplicationRestrictions2(Context context, String packageName, Bundle appRestrictions) {
        // Replaces the whole restriction bundle for the package rather than merging keys into it.
        // It does nothing when the device is not managed.
        if (isDeviceManaged(context)) {
            DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            ComponentName admin = getAdminComponent(context);
            dpm.setApplicationRestrictions(admin, packageName, appRestrictions);
        }
    }

    public static Bundle getApplicationRestrictions2(Context context, String packageName) {
        // An empty Bundle is returned when not managed. Otherwise the result is whatever
        // DevicePolicyManager returns for this admin and package.
        Bundle restrictions = new Bundle();
        if (isDeviceManaged(context)) {
            DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            ComponentName admin = getAdminComponent(context);
            restrictions = dpm.getApplicationRestrictions(admin, packageName);
        }
        return restrictions;
    }

    public static boolean setLockTaskPackages2(Context context, String[] packages) {
        boolean ret = false;
        // Gated on any managed state, which is wider than the device-owner-or-affiliated gate of
        // clearLockTaskPackages. True only reports that the call was made.
        if (isDeviceManaged(context)) {
            DevicePolicyManager devicePolicyManager = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            devicePolicyManager.setLockTaskPackages(getAdminComponent(context), packages);
            ret = true;
        }
        return ret;
    }

    public static boolean isLockTaskPermitted2(Context context) {
        boolean ret = false;
        // Asks about this app's own package only. False outside a device owner or an affiliated
        // managed profile.
        if (isDeviceOwnerApp2(context) || (isManagedProfile(context) && isAffiliatedUser(context))) {
            DevicePolicyManager devicePolicyManager = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            ret = devicePolicyManager.isLockTaskPermitted(SynerenApplication.AppStatus.getPackageName2());
        }
        return ret;
    }

    public static void addPersistentPreferredActivity2(Context context, IntentFilter filter, ComponentName activity) {
        // Device owner only. The preference stays until it is cleared, for example by
        // clearPreferredHomeActivity.
        if (isDeviceOwnerApp2(context)) {
            DevicePolicyManager devicePolicyManager = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            devicePolicyManager.addPersistentPreferredActivity(getAdminComponent(context),
                    filter, activity);
        }
    }

    public static void clearPreferredHomeActivity(Context context, ComponentName activity) {
        // Acts only when this app has stored preferred activities, the given activity is among
        // them, and at least one filter is a home filter. It then clears every persistent
        // preferred activity of this app's package, not only the home one.
        if (isDeviceOwnerApp2(context)) {

            List<IntentFilter> filters = new ArrayList<>();
            List<ComponentName> activities = new ArrayList<>();
            // getPreferredActivities fills both lists for this package and returns how many it
            // found.
            int prefHasResult = context.getPackageManager().getPreferredActivities(filters,
                    activities, context.getPackageName());
            // Any empty result, or an activity that is not among the preferences, leaves
            // everything as it is.
            if (prefHasResult < 1
                    || filters.size() <= 0
                    || !activities.contains(activity)) {
                return;
            }

            boolean foundHomeFilter = false;
            IntentFilter filter;
            for (Iterator<IntentFilter> itr = filters.iterator(); itr.hasNext();) {
                filter = itr.next();
                // A home filter needs ACTION_MAIN together with both CATEGORY_HOME and
                // CATEGORY_DEFAULT. One such filter is enough to go on.
                if (filter.hasAction(Intent.ACTION_MAIN)
                        && filter.hasCategory(Intent.CATEGORY_HOME)
                        && filter.hasCategory(Intent.CATEGORY_DEFAULT)) {
                    foundHomeFilter = true;
                    break;
                }
            }
            if (!foundHomeFilter) {
                return;
            }

            DevicePolicyManager devicePolicyManager = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            // Clears by package, so other persistent preferred activities this app set are removed
            // too.
            devicePolicyManager.clearPackagePersistentPreferredActivities(getAdminComponent(context),
                    context.getPackageName());
        }
    }

    /**
     * UNKNOWN is the value read when nothing is stored, including after resetProvisioning removes
     * the key.
     */
    public static final int DEVICE_PROVISIONING_UNKNOWN = -1;
    public static final int DEVICE_PROVISIONING_IN_PROGRESS = 1;
    public static final int DEVICE_PROVISIONING_COMPLETE = 2;
    /**
     * Written by markProvisioningStarted and markProvisioningComplete, and removed by
     * resetProvisioning.
     */
    private static final String KEY_PROVISIONING_STATUS = "profile_provisioning_status";
    /**
     * Reads the stored status with UNKNOWN as default and compares it to IN_PROGRESS. After
     * markProvisioningStarted it is true; after markProvisioningComplete, or with nothing stored,
     * it is false.
     */
    public static boolean isProfileProvisioned(Context context) {
        final int status = PrefsHelper.getInt(context, KEY_PROVISIONING_STATUS,
                DEVICE_PROVISIONING_UNKNOWN);
        return status == DEVICE_PROVISIONING_IN_PROGRESS;
    }

    public static void markProvisioningStarted(Context context) {
        setProfileProvisioningStatus(context, DEVICE_PROVISIONING_IN_PROGRESS);
    }

    public static void markProvisioningComplete(Context context) {
        setProfileProvisioningStatus(context, DEVICE_PROVISIONING_COMPLETE);
    }

    /**
     * Overwrites the previous status; there is no check on the order of transitions.
     */
    private static void setProfileProvisioningStatus(Context context, int status) {
        PrefsHelper.putInt(context, KEY_PROVISIONING_STATUS, status);
    }

    public static boolean addCrossProfileIntentFilter2(Context context,
                                                      IntentFilter filter,
                                                      int flags) {
        boolean ret = false;
        // True once the filter has been added, false when not managed. The flags are handed to
        // DevicePolicyManager unchanged.
        if (DeviceOwnerUtil.isDeviceManaged(context)) {
            DevicePolicyManager devicePolicyManager = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            devicePolicyManager.addCrossProfileIntentFilter(getAdminComponent(context),
                    filter, flags);
            ret = true;
        }
        return ret;
    }

    public static boolean clearCrossProfileIntentFilters2(Context context) {
        boolean ret = false;
        // Removes every cross-profile intent filter this admin added, not one filter.
        if (DeviceOwnerUtil.isDeviceManaged(context)) {
            DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            dpm.clearCrossProfileIntentFilters(getAdminComponent(context));
            ret = true;
        }
        return ret;
    }

    /**
     * True only for a managed profile that is neither affiliated nor on an organization-owned
     * device. The checks run in order and the first one that fails returns false.
     */
    public static boolean isPersonalProfileOnly(Context context) {
        if (!isManagedProfile(context)) return false;
        if (isAffiliatedUser(context)) return false;
        if (isOrganizationOwnedWithProfile(context)) return false;
        return true;
    }

    public static boolean setScreenCaptureDisabled2(Context context, boolean disabled) {
        boolean ret = false;
        // Affects the calling user only. The personal side of an organization-owned device goes
        // through setParentScreenCaptureDisabled.
        if (isDeviceManaged(context)) {
            DevicePolicyManager devicePolicyManager = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            devicePolicyManager.setScreenCaptureDisabled(getAdminComponent(context), disabled);
            ret = true;
        }
        return ret;
    }

    public static boolean isAutoTimeOff(Context context) {
        boolean ret = false;
        String data = Settings.Global.getString(context.getContentResolver(), Settings.Global.AUTO_TIME);
        // True only when the global AUTO_TIME value is exactly "0". A missing setting (null) or
        // "1" gives false.
        if (!TextUtils.isEmpty(data) && data.equals("0")) {
            ret = true;
        }
        return ret;
    }

    /**
     * On R and later a device owner turns auto time on only when enforcing. Passing false leaves
     * the time setting as it is and only calls DevicePolicyUtil for DISALLOW_CONFIG_DATE_TIME. An
     * organization-owned profile does the same through addParentUserRestriction and clearParentUserRestriction. Below R only a
     * device owner acts, through setAutoTimeRequired. Every other state is a no-op.
     */
    public static void setAutoTimeEnforced(Context context, boolean enforced) {
        // Fetched before the branches, although the R device-owner path with enforced false does
        // not use it.
        DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
        ComponentName admin = getAdminComponent(context);
        if (DeviceCapabilities.isAtLeastR()) {
            if (isDeviceOwnerApp2(context)) {
                if (enforced) {
                    // Auto time is switched on and the date-time restriction keeps the user from
                    // turning it off again. When enforced is false, only the restriction is
                    // lifted.
                    dpm.setAutoTimeEnabled(admin, true);
                    DevicePolicyUtil.addUserRestriction(context, UserManager.DISALLOW_CONFIG_DATE_TIME);
                } else {
                    DevicePolicyUtil.clearUserRestriction(context, UserManager.DISALLOW_CONFIG_DATE_TIME);
                }
            } else if (isOrganizationOwnedWithProfile(context)) {
                if (enforced) {
                    dpm.setAutoTimeEnabled(admin, true);
                    // For an organization-owned profile the restriction goes on the parent, so it
                    // applies to the whole device.
                    DevicePolicyUtil.addParentUserRestriction(context, UserManager.DISALLOW_CONFIG_DATE_TIME);
                } else {
                    DevicePolicyUtil.clearParentUserRestriction(context, UserManager.DISALLOW_CONFIG_DATE_TIME);
                }
            }
        } else {
            if (isDeviceOwnerApp2(context)) {
                // Below R the flag is passed straight through, so false here also lifts the
                // requirement. Organization-owned profiles never reach this branch, because
                // isOrganizationOwnedWithProfile is false below R.
                dpm.setAutoTimeRequired(admin, enforced);
            }
        }
    }

    /**
     * On R and later a device owner or organization-owned profile reads the DevicePolicyManager
     * value. Otherwise the result is true only when the global AUTO_TIME_ZONE string is exactly
     * "1", and a missing setting gives false.
     */
    public static boolean isAutoTimeZoneEnabled(Context context) {
        boolean ret;
        if (DeviceCapabilities.isAtLeastR()) {
            if (isDeviceOwnerApp2(context)
                    || isOrganizationOwnedWithProfile(context)) {
                DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
                ComponentName admin = getAdminComponent(context);
                // Reads the value DevicePolicyManager reports for this admin, not the global
                // setting.
                ret = dpm.getAutoTimeZoneEnabled(admin);
            } else {
                String zone = Settings.Global.getString(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE);
                // Exactly "1" means on. A missing setting (null), "0" or any other value gives
                // false.
                ret = !TextUtils.isEmpty(zone) && zone.equals("1");
            }
        } else {
            String zone = Settings.Global.getString(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE);
            ret = !TextUtils.isEmpty(zone) && zone.equals("1");
        }
        return ret;
    }

    public static void setAutoTimeZoneEnabled(Context context, boolean enabled) {
        DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
        ComponentName admin = getAdminComponent(context);
        if (DeviceCapabilities.isAtLeastR()) {
            // From R, a device owner or an organization-owned profile uses setAutoTimeZoneEnabled.
            // Below R only a device owner acts, by writing the global setting as "1" or "0", the
            // same strings isAutoTimeZoneEnabled reads.
            if (isDeviceOwnerApp2(context)
                    || isOrganizationOwnedWithProfile(context)) {
                dpm.setAutoTimeZoneEnabled(admin, enabled);
            }
        } else {
            if (isDeviceOwnerApp2(context)) {
                dpm.setGlobalSetting(admin, Settings.Global.AUTO_TIME_ZONE, enabled ? "1" : "0");
            }
        }
    }

    public static boolean isDataRoamingDisabled(Context context) {
        String data = Settings.Global.getString(context.getContentResolver(), Settings.Global.DATA_ROAMING);
        // True only when DATA_ROAMING is exactly "0". A missing setting counts as not disabled.
        boolean ret = !TextUtils.isEmpty(data) && data.equals("0");
        return ret;
    }

    public static void setDataRoamingEnabled(Context context, boolean enabled) {
        // Device owner only. It writes "1" or "0", the same strings isDataRoamingDisabled reads.
        if (isDeviceOwnerApp2(context)) {
            DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            ComponentName admin = getAdminComponent(context);
            dpm.setGlobalSetting(admin, Settings.Global.DATA_ROAMING, enabled ? "1" : "0");
        }

    }

    public static boolean isManagedProfile(Context context) {
        DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
        // From Nougat, asks DevicePolicyManager with the component from
        // DeviceAdminEventReceiver.getComponentName. Any exception gives false. On Lollipop and
        // Marshmallow it falls back to the profile-owner check; below Lollipop it is false.
        if (DeviceCapabilities.isNougatOrLater()) {
            try {
                ComponentName admin = DeviceAdminEventReceiver.getComponentName(context);
                return dpm.isManagedProfile(admin);
            } catch (Exception ex) {
                return false;
            }
        } else {
            if (DeviceCapabilities.isLollipopOrLater()) {
                return isProfileOwnerApp2(context);
            } else {
                return false;
            }
        }
    }

    public static void setupManagedProfile(Context context) {
        // There is no role check here. Profile name and enabled state are set in that order on the
        // calling user's profile, so the caller has to be the profile owner of a managed profile
        // for the calls to be accepted.
        DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
        ComponentName admin = getAdminComponent(context);
        dpm.setProfileName(admin, "Example MDM Managed Profile");
        dpm.setProfileEnabled(admin);
    }

    public static boolean isAppAllowedInProfile(Context context, String packageName) {
        // true is the default, so a package with no stored policy counts as allowed.
        return PolicyDispatcher.getPolicyBoolean(context, packageName, true);
    }

    public static void setPermissionPolicy2(Context context, int policy) {
        // Sets the runtime-permission policy for all apps on the managed user. It does nothing
        // before Marshmallow.
        if (isDeviceManaged(context)) {
            if (!DeviceCapabilities.isMarshmallowOrLater()) return;

            DevicePolicyManager devicePolicyManager = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            devicePolicyManager.setPermissionPolicy(getAdminComponent(context), policy);
        }
    }

    public static boolean setParentScreenCaptureDisabled(Context context, boolean disabled) {
        boolean ret = false;
        // Goes through the parent-profile instance, so capture is blocked or allowed on the
        // personal side of an organization-owned device. True only reports that the call was made.
        if (isOrgOwnedProfileOwner(context)) {
            ComponentName componentName = getAdminComponent(context);
            DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            dpm = dpm.getParentProfileInstance(componentName);
            dpm.setScreenCaptureDisabled(componentName, disabled);
            ret = true;
        }
        return ret;
    }

    public static void setProvisioningAccountName(Context context, String name) {
        // Same key that readAccountName and hasAfwProvisioningAccount read.
        SharedPreferences2.putPreference(context, "provisioning_add_account_name", name);
    }

    public static void setDefaultProvisioningAccount(Context context) {
        // Stores the managed Play default name. isAccountSetupFinished and getDisplayAccountName
        // compare the stored name against this exact string.
        setProvisioningAccountName(context, "afw#syneren");
    }

    public static void setAffiliationIds2(Context context, Set<String> affiliationIds) {
        // Needs a managed state and Oreo, otherwise nothing happens. The set replaces the whole
        // affiliation-id set, so callers adding one id must read, add and write back, as
        // createProvisioningIntent does.
        if (isDeviceManaged(context)) {
            if (DeviceCapabilities.isOreoOrLater()) {
                DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
                dpm.setAffiliationIds(getAdminComponent(context), affiliationIds);
            }
        }
    }

    public static Set<String> getAffiliationIds2(Context context) {
        // A mutable empty HashSet when not managed or before Oreo. createProvisioningIntent adds
        // to the returned set directly.
        Set<String> ret = new HashSet<>();
        if (isDeviceManaged(context)) {
            if (DeviceCapabilities.isOreoOrLater()) {
                DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
                ret = dpm.getAffiliationIds(getAdminComponent(context));
            }
        }
        return ret;
    }

    public static boolean isAffiliatedUser(Context context) {
        boolean ret = false;
        DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
        // From Pie the platform answers. Before Pie the stored "is_affiliated_user" flag is used,
        // with false when it has never been written.
        if (DeviceCapabilities.isPieOrLater()) {
            ret = dpm.isAffiliatedUser();
        } else {
            ret = PrefsHelper.getBoolean(context, "is_affiliated_user", false);
        }
        return ret;
    }

    public static void setUninstallBlocked2(Context context, String packageName, boolean blocked) {
        // Silently ignored when not managed. The platform blocks or unblocks uninstalling the
        // package.
        if (isDeviceManaged(context)) {
            DevicePolicyManager devicePolicyManager = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            devicePolicyManager.setUninstallBlocked(getAdminComponent(context), packageName, blocked);
        }
    }

    public static boolean isApplicationHidden2(Context context, String packageName) {
        boolean ret = false;
        // False when not managed, so hidden state cannot be read outside a managed setup.
        if (isDeviceManaged(context)) {
            DevicePolicyManager devicePolicyManager = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            ComponentName admin = new ComponentName(context, DeviceAdminEventReceiver.class);
            ret = devicePolicyManager.isApplicationHidden(admin, packageName);
        }
        return ret;
    }

    /**
     * Synchronized on the class, so the read-then-write on hidden state is not interleaved with
     * another call here, including setPackagesSuspended. It calls setApplicationHidden only when
     * the current state differs; a refused change is logged and returns false.
     */
    public static synchronized boolean setApplicationHiddenState(Context context, String packageName, boolean hidden) {
        if (isDeviceManaged(context)) {
            DevicePolicyManager devicePolicyManager = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            ComponentName admin = getAdminComponent(context);
            if (isApplicationHidden2(context, packageName) != hidden) {
                boolean ret = devicePolicyManager.setApplicationHidden(admin, packageName, hidden);
                if (!ret) Logger.error("setApplicationHidden is failed. " + packageName + ", hidden is " + hidden + ".");
                return ret;
            }
        }
        // hidden が 既に 期待値であった場合は、どのようなcaseでもtrueを返却
        return true;
    }

    public static void setParentAccountTypeDisabled(Context context, String type, boolean disabled) {
        // Works on the parent-profile instance, so the account type is blocked or allowed on the
        // personal side of an organization-owned device.
        if (isOrganizationOwnedWithProfile(context)) {
            DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            ComponentName admin = getAdminComponent(context);
            dpm = dpm.getParentProfileInstance(admin);
            dpm.setAccountManagementDisabled(admin, type, disabled);
            Logger.debug("Parent Type:" + type + ":Disabled:" + disabled);
        }
    }

    public static void setAccountTypeDisabled(Context context, String type, boolean disabled) {
        // Blocks or allows adding and removing accounts of this type for the calling user; any
        // managed state qualifies.
        if (isDeviceManaged(context)) {
            DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            dpm.setAccountManagementDisabled(getAdminComponent(context), type, disabled);
            Logger.debug("Type:" + type + ":Disabled:" + disabled);
        }
    }

    public static void setCrossProfilePackages2(Context context, Set<String> packages) {
        // From R, in a managed profile only. The given set replaces the packages allowed to talk
        // across profiles.
        if (DeviceCapabilities.isAtLeastR()) {
            if (isManagedProfile(context)) {
                DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
                ComponentName admin = new ComponentName(context, DeviceAdminEventReceiver.class);
                dpm.setCrossProfilePackages(admin, packages);
            }
        }
    }

    public static List getBindDeviceAdminTargetUsers2(Context context) {
        // null, not an empty list, when not managed or before Oreo, so callers must check for
        // null.
        List ret = null;
        if (isDeviceManaged(context)) {
            if (DeviceCapabilities.isOreoOrLater()) {
                DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
                ret = dpm.getBindDeviceAdminTargetUsers(getAdminComponent(context));
            }
        }
        return ret;
    }

    public static void addAndroidForWorkAccount(Context context, String accountAuthToken,
                                                AddAccountListener listener) {
        Logger.debug("DeviceOwnerUtil", "start addAndroidForWorkAccount");
        // Logs only whether a token was given, masking its value.
        Logger.debug("DeviceOwnerUtil", "token = " + (TextUtils.isEmpty(accountAuthToken) ? "" : "***"));
        final ComponentName admin = new ComponentName(context, DeviceAdminEventReceiver.class);
        final DpcAccountManager accountManager = new DpcAccountManager(context, admin);
        // Runs on the caller's thread with a new DpcAccountManager. With a null listener nothing
        // is attempted at all. runAddAccountInBackground is the form that runs on a new thread.
        if (listener != null) {
            accountManager.addAndroidForWorkAccount(accountAuthToken, listener);
        }
    }

    public static void runAddAccountInBackground(Context context,
                                                 String accountAuthToken,
                                                 AddAccountListener listener) {
        // Starts one new thread per call and returns at once; the outcome reaches the caller only
        // through the listener.
        new Thread(() -> {
            addAccountWithCallback(context, listener, accountAuthToken);
        }).start();
    }

    private static void runRemoveAccountTask(Context context, AccountRemovalCallback callback) {
        final ComponentName admin = new ComponentName(context, DeviceAdminEventReceiver.class);
        final DpcAccountManager accountManager = new DpcAccountManager(context, admin);
        // Removes every work account DpcAccountManager manages and reports the result to the
        // callback.
        accountManager.removeAllAndroidForWorkAccounts(callback);
    }

    /**
     * Runs on the caller's thread. The callback receives the outcome of ensureWorkingEnvironment.
     */
    public static void runAccountCallback(Context context, WorkEnvironmentCallback callback) {
        final ComponentName admin = new ComponentName(context, DeviceAdminEventReceiver.class);
        final DpcAccountManager accountManager = new DpcAccountManager(context, admin);
        accountManager.ensureWorkingEnvironment(callback);
    }

    public static void runRemoveAccountInBackground(Context context,
                                                    AccountRemovalCallback callback) {
        // One new thread per call, so repeated calls can run removals at the same time.
        new Thread(() -> {
            runRemoveAccountTask(context, callback);
        }).start();
    }

    /**
     * Same work as addAndroidForWorkAccount without the logging. A null callback skips the add.
     */
    private static void addAccountWithCallback(Context context, AddAccountListener callback, String accountAuthToken) {
        final ComponentName admin = new ComponentName(context, DeviceAdminEventReceiver.class);
        final DpcAccountManager accountManager = new DpcAccountManager(context, admin);
        if (callback != null) {
            accountManager.addAndroidForWorkAccount(accountAuthToken, callback);
        }
    }

    public static boolean isOrganizationOwnedWithProfile(Context context) {
        boolean ret = false;
        // False below R without asking DevicePolicyManager.
        if (DeviceCapabilities.isAtLeastR()) {
            DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            ret = dpm.isOrganizationOwnedDeviceWithManagedProfile();
        }
        return ret;
    }

    /**
     * Stricter than isOrganizationOwnedWithProfile: the app must also run inside the managed
     * profile, and both checks must hold on R or later.
     */
    public static boolean isOrgOwnedProfileOwner(Context context) {
        boolean ret = false;
        if (DeviceCapabilities.isAtLeastR()) {
            if (isManagedProfile(context)) {
                ret = isOrganizationOwnedWithProfile(context);
            }
        }
        return ret;
    }

    public static void setMaximumTimeOff(Context context, long timeoutMs) {
        // Organization-owned profile only. timeoutMs is in milliseconds and limits how long the
        // work profile may stay off before personal apps are suspended.
        if (isOrgOwnedProfileOwner(context)) {
            DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            ComponentName admin = new ComponentName(context, DeviceAdminEventReceiver.class);
            dpm.setManagedProfileMaximumTimeOff(admin, timeoutMs);
        }
    }

    public static String getWifiMacAddress2(Context context) {
        String ret = "";
        // A device owner and an organization-owned profile make the same call. Any other state
        // gets an empty string.
        if (isDeviceOwnerApp2(context)) {
            DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            ret = dpm.getWifiMacAddress(getAdminComponent(context));
        } else if (isOrganizationOwnedWithProfile(context)) {
            DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            ret = dpm.getWifiMacAddress(getAdminComponent(context));
        }
        return ret;
    }

    public static synchronized String[] setPackagesSuspended(Context context, String[] packageNames, boolean suspended) {
        // Checks each package's current state and passes on only those whose state would change.
        // For example, suspending [a, b] while a is already suspended sends only [b]. The return
        // value is the array DevicePolicyManager returns, and an empty array is returned when not
        // managed or below Nougat.
        if (isDeviceManaged(context)) {
            if (!DeviceCapabilities.isNougatOrLater()) return new String[0];

            DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            ComponentName admin = getAdminComponent(context);
            List<String> suspendPackages = new ArrayList<>();
            for (String packageName : packageNames) {
                if (suspended) {
                    if (!isPackageSuspended(context, packageName)) {
                        suspendPackages.add(packageName);
                    }
                } else {
                    if (isPackageSuspended(context, packageName)) {
                        suspendPackages.add(packageName);
                    }
                }
            }
            String[] suspendList = new String[suspendPackages.size()];
            String[] ret = dpm.setPackagesSuspended(admin, suspendPackages.toArray(suspendList),
                    suspended);
            return ret;
        }
        return new String[0];
    }

    public static boolean isPackageSuspended(Context context, String packageName) {
        if (isDeviceManaged(context)) {
            // Below Nougat, or when not managed, every package reads as not suspended.
            if (!DeviceCapabilities.isNougatOrLater()) return  false;

            DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            ComponentName admin = getAdminComponent(context);
            try {
                return dpm.isPackageSuspended(admin, packageName);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return false;
    }

    public static String[] getDirectManagementDisabledAccountTypes(Context context) {
        // Reads the types blocked for the calling user only. The parent side is read by
        // getParentManagementDisabledAccountTypes.
        String[] ret = new String[0];
        if (isDeviceManaged(context)) {
            DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            ret = dpm.getAccountTypesWithManagementDisabled();
        }
        return ret;
    }

    public static String[] getParentManagementDisabledAccountTypes(Context context) {
        String[] ret = new String[0];
        if (isOrgOwnedProfileOwner(context)) {
            DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            // Uses the parent-profile instance, so it lists types blocked on the personal side.
            return dpm.getParentProfileInstance(getAdminComponent(context))
                    .getAccountTypesWithManagementDisabled();
        }
        return ret;
    }

    /**
     * Account type used to find Google accounts in removeAndroidEnterpriseAccount.
     */
    final static String PLAY_AFW_ANDROID_ACCOUNT_TYPE = "com.google";
    public static void removeAndroidEnterpriseAccount(Activity activity) {
        // Work profile only. It picks the first Google account whose name is an Android Enterprise
        // label; with no such account it returns without touching the account restriction.
        if (!isManagedProfile(activity)) return;

        final AccountManager accountManager = (AccountManager) activity
                .getSystemService(Context.ACCOUNT_SERVICE);
        final Account[] accountsByType = accountManager
                .getAccounts();

        Account googleAccount = null;
        for (Account account : accountsByType) {
            if (!TextUtils.isEmpty(account.type) && account.type.equals(PLAY_AFW_ANDROID_ACCOUNT_TYPE) && isAfwAccountLabel(account.name)) {
                googleAccount = account;
                break;
            }
        }
        if (googleAccount == null) {
            return;
        } else {
            // The account-change restriction is lifted so the removal is allowed. It is put back
            // once removeAccount has been called, which can be before the removal has finished,
            // since its result comes later in the callback.
            DevicePolicyUtil.clearUserRestriction(activity, UserManager.DISALLOW_MODIFY_ACCOUNTS);
            try {
                // The activity lets AccountManager show any screen the authenticator needs. With a
                // null handler the callback runs on the main thread.
                AccountManager.get(activity).removeAccount(
                        googleAccount,
                        activity,
                        new AccountManagerCallback<Bundle>() {
                            @Override
                            public void run(AccountManagerFuture<Bundle> future) {
                                try {
                                    // getResult does not block here because the callback runs only
                                    // once the future is done. A failure is logged as a warning.
                                    final Bundle bundle = future.getResult();
                                    final boolean succeeded = bundle.getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
                                    Logger.debug("removeAndroidEnterpriseTemporaryAccount result:" + succeeded);
                                } catch (AuthenticatorException authenticatorException) {
                                    Logger.warn(authenticatorException.getMessage());
                                } catch (IOException ioException) {
                                    Logger.warn(ioException.getMessage());
                                } catch (OperationCanceledException operationCanceledException) {
                                    Logger.warn(operationCanceledException.getMessage());
                                } catch (NullPointerException nullPointerException) {
                                    Logger.warn(nullPointerException.getMessage());
                                }
                            }
                        },
                        null);
            } catch (Exception e) {
                Logger.warn(e.getMessage());
            }
            DevicePolicyUtil.addUserRestriction(activity, UserManager.DISALLOW_MODIFY_ACCOUNTS);
        }
    }

    public static void setProvisioningPlayAccountName(Context context, String name) {
        SharedPreferences2.putPreference(context, "provisioning_add_play_account_name", name);
    }

    public static boolean hasAfwProvisioningAccount(Context context) {
        // Reads the same key as readAccountName, with "" when nothing is stored.
        String accountName = (String)SharedPreferences2.getPreference(context, "provisioning_add_account_name", "");
        return isAfwAccountName(accountName);
    }

    /**
     * accountName must not be null, since startsWith is called before any empty check. A name
     * starting with "afw#", or one of the two labels, returns true.
     */
    public static boolean isAfwAccountName(String accountName) {
        return (accountName.startsWith("afw#")
                || isAfwAccountLabel(accountName));
    }

    public static boolean isAfwAccountLabel(String accountName) {
        // An exact, case-sensitive match on one of two labels. Empty or null returns false.
        return (!TextUtils.isEmpty(accountName)
                && (accountName.equals("Android for Work")
                || accountName.equals("Android Enterprise")));
    }

    public static void setWorkAccountName(Context context, String workAccountName) {
        SharedPreferences2.putPreference(context, "provisioning_work_add_account_name", workAccountName);
    }

    public static String readAccountName(Context context) {
        return (String)SharedPreferences2.getPreference(context, "provisioning_add_account_name", "");
    }

    public static String readWorkAccountName(Context context) {
        return (String)SharedPreferences2.getPreference(context, "provisioning_work_add_account_name", "");
    }

    public static void setWorkPlayAccountName(Context context, String workAccountName) {
        SharedPreferences2.putPreference(context, "provisioning_work_add_play_account_name", workAccountName);
    }

    public static String readPlayAccountName(Context context) {
        return (String)SharedPreferences2.getPreference(context, "provisioning_add_play_account_name", "");
    }

    public static String readWorkPlayAccountName(Context context) {
        return (String)SharedPreferences2.getPreference(context, "provisioning_work_add_play_account_name", "");
    }

    /**
     * An account mode is chosen once a provisioning account name (a Google account, or the
     * managed Play default) is stored.
     */
    public static boolean isAccountModeSelected(Context context) {
        return !TextUtils.isEmpty(readAccountName(context));
    }

    /**
     * The chosen account is in place: for the managed Play default a Play account name is
     * stored, otherwise the Google account name itself.
     */
    public static boolean isAccountSetupFinished(Context context) {
        String name = readAccountName(context);
        // For the managed Play default, setup counts as finished only once a Play account name is
        // stored. Any other non-empty name counts as finished, and an empty name does not.
        if (name.equals("afw#syneren")) {
            return !TextUtils.isEmpty(readPlayAccountName(context));
        }
        return !TextUtils.isEmpty(name);
    }

    /**
     * Switches to the managed Play account and forgets the Play account set up before, so it is
     * set up again.
     */
    public static void resetAccountSetup(Context context) {
        setDefaultProvisioningAccount(context);
        // Clearing the Play name makes isAccountSetupFinished return false until a new Play name
        // is stored.
        setProvisioningPlayAccountName(context, "");
    }

    /**
     * Forgets the profile provisioning status and the provisioning account names.
     */
    public static void resetProvisioning(Context context) {
        // After the key is removed, the status reads back as DEVICE_PROVISIONING_UNKNOWN. The main
        // provisioning account name is left as it is.
        PrefsHelper.removeKey(context, KEY_PROVISIONING_STATUS);
        setProvisioningPlayAccountName(context, "");
        setWorkAccountName(context, "");
        setWorkPlayAccountName(context, "");
    }

    /**
     * A work profile can set its own always-on VPN from Nougat.
     */
    public static boolean supportsWorkAlwaysOnVpn(Context context) {
        return isManagedProfile(context) && DeviceCapabilities.isNougatOrLater();
    }

    public static void setDefaultWorkAccountName(Context context) {
        setWorkAccountName(context, "afw#syneren");
    }

    public static String getAfwWorkPlayAccountName(Context context) {
        // Returns the work Play name only when the stored work account name is the managed Play
        // default, and "" for any other name.
        if (readWorkAccountName(context).equals("afw#syneren")) {
            return readWorkPlayAccountName(context);
        } else {
            return "";
        }
    }

    public static String getPlayAccountName(Context context) {
        // The stored Play name comes first. With none, the first account findWorkAccountName
        // matches is used, or "" when there is none.
        String name = readPlayAccountName(context);
        if (TextUtils.isEmpty(name)) {
            name = findWorkAccountName(context);
        }
        return name;
    }

    public static String getDisplayAccountName(Context context) {
        // The managed Play default shows the Play account name; otherwise the stored or first
        // Google account name.
        if (readAccountName(context).equals("afw#syneren")) {
            return getPlayAccountName(context);
        } else {
            return getProvisioningAccountName(context);
        }
    }

    public static String getProvisioningAccountName(Context context) {
        AccountManager accountManager = (AccountManager)context.getSystemService(Context.ACCOUNT_SERVICE);
        // The stored name comes first. With none, the first account findGoogleAccountName matches
        // is used, or "".
        String name = readAccountName(context);
        if (TextUtils.isEmpty(name)) {
            name = findGoogleAccountName(context);
        }
        return name;
    }

    public static boolean hasGoogleAccount(Context context) {
        final AccountManager accountManager = (AccountManager) context
                .getSystemService(Context.ACCOUNT_SERVICE);
        final Account[] accountsByType = accountManager
                .getAccounts();

        for (Account account : accountsByType) {
            // True as soon as any account of type "com.google" exists, whatever its name.
            if (!TextUtils.isEmpty(account.type) && account.type.equals("com.google")) {
                return true;
            }
        }
        return false;
    }

    public static String findGoogleAccountName(Context context) {
        final AccountManager accountManager = (AccountManager) context
                .getSystemService(Context.ACCOUNT_SERVICE);
        final Account[] accountsByType = accountManager
                .getAccounts();

        String name = "";
        for (Account account : accountsByType) {
            // && binds tighter than ||, so the condition matches a "com.google" account or any
            // account whose name is an enterprise label, whatever its type. The first match in
            // AccountManager order is returned.
            if (!TextUtils.isEmpty(account.type) && account.type.equals("com.google") || isAfwAccountLabel(account.name)) {
                return account.name;
            }
        }
        return name;
    }

    public static String findGoogleWorkAccountName(Context context) {
        final AccountManager accountManager = (AccountManager) context
                .getSystemService(Context.ACCOUNT_SERVICE);
        final Account[] accountsByType = accountManager
                .getAccounts();

        for (Account account : accountsByType) {
            // Matches "com.google.work" only and returns null when none is found, where the other
            // finders return "".
            if (!TextUtils.isEmpty(account.type) && account.type.equals("com.google.work")) {
                return account.name;
            }
        }
        return null;
    }

    public static String findWorkAccountName(Context context) {
        final AccountManager accountManager = (AccountManager) context
                .getSystemService(Context.ACCOUNT_SERVICE);
        final Account[] accountsByType = accountManager
                .getAccounts();

        String name = "";
        for (Account account : accountsByType) {
            // Grouped as in findGoogleAccountName: a "com.google.work" account, or any account
            // whose name is an enterprise label.
            if (!TextUtils.isEmpty(account.type) && account.type.equals("com.google.work") || isAfwAccountLabel(account.name)) {
                return account.name;
            }
        }
        return name;
    }

    // 最初のcom.googleアカウントがAndroid Enterprise用の一時アカウントかどうか
    public static boolean isGoogleAccountAfw(Context context) {
        // Checks only the first "com.google" account. With none the name stays "" and
        // isAfwAccountLabel gives false.
        final AccountManager accountManager = (AccountManager) context
                .getSystemService(Context.ACCOUNT_SERVICE);
        final Account[] accountsByType = accountManager
                .getAccounts();

        String name = "";
        for (Account account : accountsByType) {
            if (!TextUtils.isEmpty(account.type) && account.type.equals("com.google")) {
                name = account.name;
                break;
            }
        }
        return isAfwAccountLabel(name);
    }

    public static void grantPermissionsList(Context context, ArrayList<String> permissionsList) {
        // Grants to this app's own package only. There is no try block, so the first failing
        // permission stops the loop and the exception reaches the caller.
        if (!isDeviceManaged(context) || !DeviceCapabilities.isMarshmallowOrLater()) return;

        DevicePolicyManager devicePolicyManager = SynerenApplication.AppStatus.getDevicePolicyManager(context);
        ComponentName admin = getAdminComponent(context);
        String packageName = SynerenApplication.AppStatus.getPackageName2();
        for (String permission: permissionsList) {
            Logger.debug("setPermissionGrantStateMdm permission:" + permission);
            devicePolicyManager.setPermissionGrantState(admin, packageName, permission, PERMISSION_GRANT_STATE_GRANTED);
        }
    }

    public static boolean isDeviceOwnerWithPermissionApi(Context context) {
        // True only when the device owner can also use the runtime-permission grant API, available
        // from Marshmallow.
        return isDeviceOwnerApp2(context) && DeviceCapabilities.isMarshmallowOrLater();
    }

    public static void runDpcSupportSetup(Context context) {
        // For any managed state, enables the managed-configurations proxy through the library for
        // this admin.
        if (isDeviceManaged(context)) {
            final ComponentName admin = new ComponentName(context, DeviceAdminEventReceiver.class);
            ManagedConfigurationsProxyEnabler enabler = new ManagedConfigurationsProxyEnabler(context, admin);
            enabler.enableProxy();
        }
    }

    public static void grantDefaultPermissions(Context context) {
        // Grants runtime permissions to this app itself. The API check comes first, then the
        // managed check, and each later grant is a separate call.
        if (!DeviceCapabilities.isMarshmallowOrLater()) return;

        if (!isDeviceManaged(context)) return;

        final DevicePolicyManager devicePolicyManager = SynerenApplication.AppStatus.getDevicePolicyManager(context);
        final ComponentName admin = getAdminComponent(context);
        final String packageName = SynerenApplication.AppStatus.getPackageName2();

        // 利用していそうな権限は一通りつける（同意済みの状態）
        devicePolicyManager.setPermissionGrantState(admin, packageName, Manifest.permission.READ_CONTACTS,
                PERMISSION_GRANT_STATE_GRANTED);

        devicePolicyManager.setPermissionGrantState(admin, packageName, Manifest.permission.WRITE_CONTACTS,
                PERMISSION_GRANT_STATE_GRANTED);

        devicePolicyManager.setPermissionGrantState(admin, packageName, Manifest.permission.GET_ACCOUNTS,
                PERMISSION_GRANT_STATE_GRANTED);

        devicePolicyManager.setPermissionGrantState(admin, packageName, Manifest.permission.READ_PHONE_STATE,
                PERMISSION_GRANT_STATE_GRANTED);

        devicePolicyManager.setPermissionGrantState(admin, packageName, Manifest.permission.CALL_PHONE,
                PERMISSION_GRANT_STATE_GRANTED);

        devicePolicyManager.setPermissionGrantState(admin, packageName, Manifest.permission.READ_CALL_LOG,
                PERMISSION_GRANT_STATE_GRANTED);

        devicePolicyManager.setPermissionGrantState(admin, packageName, Manifest.permission.WRITE_CALL_LOG,
                PERMISSION_GRANT_STATE_GRANTED);

        devicePolicyManager.setPermissionGrantState(admin, packageName, Manifest.permission.PROCESS_OUTGOING_CALLS,
                PERMISSION_GRANT_STATE_GRANTED);

        devicePolicyManager.setPermissionGrantState(admin, packageName, Manifest.permission.ACCESS_COARSE_LOCATION,
                PERMISSION_GRANT_STATE_GRANTED);

        devicePolicyManager.setPermissionGrantState(admin, packageName, Manifest.permission.ACCESS_FINE_LOCATION,
                PERMISSION_GRANT_STATE_GRANTED);

        devicePolicyManager.setPermissionGrantState(admin, packageName, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                PERMISSION_GRANT_STATE_GRANTED);

        devicePolicyManager.setPermissionGrantState(admin, packageName, Manifest.permission.READ_EXTERNAL_STORAGE,
                PERMISSION_GRANT_STATE_GRANTED);

        devicePolicyManager.setPermissionGrantState(admin, packageName, Manifest.permission.WRITE_CALENDAR,
                PERMISSION_GRANT_STATE_GRANTED);

        // Permissions that exist only from a given level are granted only on that level and above,
        // so older devices never see an unknown permission name.
        if (DeviceCapabilities.isQOrLater()) {
            devicePolicyManager.setPermissionGrantState(admin, packageName, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                 PERMISSION_GRANT_STATE_GRANTED);
        }
        if(DeviceCapabilities.isAtLeastR()) {
            devicePolicyManager.setPermissionGrantState(admin, packageName, Manifest.permission.READ_PHONE_NUMBERS,
                    PERMISSION_GRANT_STATE_GRANTED);

        }
        if(DeviceCapabilities.isAtLeastS()) {
            devicePolicyManager.setPermissionGrantState(admin, packageName, Manifest.permission.BLUETOOTH_CONNECT,
                    PERMISSION_GRANT_STATE_GRANTED);
        }
        if(DeviceCapabilities.isAtLeastT()) {
            devicePolicyManager.setPermissionGrantState(admin, packageName, Manifest.permission.POST_NOTIFICATIONS,
                    PERMISSION_GRANT_STATE_GRANTED);
        }
    }

    public static void setDelegatedScopes(Context context, String packageName, List<String> scopes) {
        // Needs a managed state and Oreo. The list replaces every scope the package held, and an
        // empty list removes all of them.
        if (!isDeviceManaged(context) || !DeviceCapabilities.isOreoOrLater()) return;

        DevicePolicyManager devicePolicyManager = SynerenApplication.AppStatus.getDevicePolicyManager(context);
        ComponentName admin = getAdminComponent(context);
        try {
            Logger.debug("setDelegatedScopes packageName:" + packageName + ", scopes:" + scopes);
            devicePolicyManager.setDelegatedScopes(admin, packageName, scopes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void setLocationMode(Context context, int locationMode) {
        // Device owner only. From R, 0 turns location off and any other value turns it on, so 3
        // means on. Below R the raw number is written to the "location_mode" secure setting, so 3
        // is stored as "3".
        if (isDeviceOwnerApp2(context)) {
            DevicePolicyManager devicePolicyManager = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            ComponentName admin = getAdminComponent(context);
            if (DeviceCapabilities.isAtLeastR()) {
                if (locationMode == 0) {
                    devicePolicyManager.setLocationEnabled(admin, false);
                } else {
                    devicePolicyManager.setLocationEnabled(admin, true);
                }
            } else {
                devicePolicyManager.setSecureSetting(admin, "location_mode", String.valueOf(locationMode));
            }
        }
    }

    public static Intent createProvisioningIntent(Context context, boolean isRegistering, boolean provisioningBuiltInApp) {
        // Builds the managed-profile provisioning intent. From Marshmallow the admin is named by
        // component, before that by package name.
        Intent prov = new Intent(DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE);
        if (DeviceCapabilities.isMarshmallowOrLater()) {
            prov.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME, getAdminComponent(context));
        } else {
            prov.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_PACKAGE_NAME, context.getPackageName());
        }

        prov.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_LOGO_URI,
                android.net.Uri.parse("android.resource://" + context.getPackageName() + "/" + R.mipmap.ic_launcher));

        // テーマ指定
        prov.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_MAIN_COLOR, context.getResources().getColor(R.color.syneren_green));

        // Asks the provisioning flow to skip the user-consent step.
        prov.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_SKIP_USER_CONSENT, true);

        // 受け取れるActivityが見つからなかった場合は、実行しないようにnullにする
        if (prov.resolveActivity(context.getPackageManager()) == null) {
            prov = null;
        }

        String trackingId = null;
        // トラッキング用IDをAffiliationIdに追加する
        if (provisioningBuiltInApp) {
            // A new random id is added to the current affiliation ids and written back, and is
            // also passed on as the tracking id. Without the built-in flag the tracking id stays
            // null and the ids are left unchanged.
            trackingId = UUID.randomUUID().toString();
            Set<String> set = getAffiliationIds2(context);
            set.add(trackingId);
            setAffiliationIds2(context, set);
        }
        // Visibility of work system apps defaults to true when never stored.
        boolean isWorkSystemApplicationVisible = PrefsHelper.getBoolean(context, "WORK_SYSTEM_APPLICATION_VISIBLE", true);
        // Adds the admin extras only to an intent that can be handled; otherwise it returns null.
        return prov != null ? ProvisioningExtras2.putAdminExtras(prov, trackingId, isRegistering, isWorkSystemApplicationVisible) : prov;
    }

    public static boolean grantKeyPair(Context context, String appPackageName, String printableKeyPairUuid) {
        // Returns true when not managed or below R, so callers see success where the call does not
        // apply. Otherwise the result is DevicePolicyManager's answer.
        if (isDeviceManaged(context) && DeviceCapabilities.isAtLeastR()) {
            DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            ComponentName admin = new ComponentName(context, DeviceAdminEventReceiver.class);
            return dpm.grantKeyPairToApp(admin, appPackageName, printableKeyPairUuid);
        }
        return true;
    }

    public static boolean revokeKeyPair(Context context, String appPackageName, String printableKeyPairUuid) {
        // Same rule as grantKeyPair: true where the call does not apply, otherwise
        // DevicePolicyManager's result for the revoke.
        if (isDeviceManaged(context) && DeviceCapabilities.isAtLeastR()) {
            DevicePolicyManager dpm = SynerenApplication.AppStatus.getDevicePolicyManager(context);
            ComponentName admin = new ComponentName(context, DeviceAdminEventReceiver.class);
            return dpm.revokeKeyPairFromApp(admin, appPackageName, printableKeyPairUuid);
        }
        return true;
    }

}
