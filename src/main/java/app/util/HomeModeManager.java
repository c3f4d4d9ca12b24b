package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.config.AppFilterList;
import app.config.ScheduleRule;
import app.prefs.SharedPreferences2;
import app.restriction.AppRestrictionResult;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.activity.HomeActivity;
import com.syneren.android.mdm.syneren.WorkSmartManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import kiosk.KioskController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import policy.SimCardChangePolicy2;

/**
 * Home mode and app state on managed devices. A device owner shows HomeActivity as the home
 * screen while kiosk mode is active or WorkSmart limits the apps, and hides the apps of the
 * app-restriction profile. In the work profile (personal-profile-only or organization-owned) a
 * lock suspends the work apps instead of showing a lock screen, and an organization-owned device
 * can also suspend the personal apps.
 */
public abstract class HomeModeManager {
    private static final String TAG = "HomeModeManager";
    private static final String KEY_HOME_MODE_SET = "home_mode_set";
    private static final String KEY_HIDDEN_PACKAGES = "home_mode_hidden_packages";
    private static final String KEY_SUSPENDED_PACKAGES = "home_mode_suspended_packages";

    /**
     * Set while a home-mode change was asked for but could not be applied yet.
     */
    public static volatile boolean homeModePending = false;

    // ---- state ----

    /**
     * A lock that takes the work apps away: geofence, location accuracy, work-area lock, SIM
     * change or the password-policy violation.
     */
    public static boolean isPolicyViolation(Context context) {
        return PrefsHelper.getBoolean(context, "geo_fence_device_lock", false)
                || PrefsHelper.getBoolean(context, "location_accuracy_lock", false)
                || PrefsHelper.getBoolean(context, "workprofile_work_area_lock", false)
                || PrefsHelper.getBoolean(context, "is_policy_violation", false)
                || SimCardChangePolicy2.isSimChangeViolation(context, false);
    }

    /**
     * WorkSmart is on and the current time is outside the allowed use.
     */
    private static boolean isWorkSmartLimited(Context context) {
        return WorkSmartManager.isWorkSmartActive(context)
                && !WorkSmartManager.getInstance().shouldRemindUser(context);
    }

    /**
     * HomeActivity is set as the persistent home screen.
     */
    public static boolean isHomeModeSet(Context context) {
        return PrefsHelper.getBoolean(context, KEY_HOME_MODE_SET, false);
    }

    /**
     * Device owner with kiosk mode active or WorkSmart limiting the apps.
     */
    public static boolean shouldEnterHomeMode(Context context) {
        if (!DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
            return false;
        }
        return KioskController.isKioskActive(context) || isWorkSmartLimited(context);
    }

    // ---- home screen ----

    private static ComponentName getHomeComponent(Context context) {
        return new ComponentName(context, HomeActivity.class);
    }

    /**
     * Sets (true) or removes (false) HomeActivity as the persistent home screen. Without device
     * owner rights the change stays pending.
     */
    public static void updateHomeActivity(Context context, boolean enable) {
        if (enable == isHomeModeSet(context)) {
            return;
        }
        if (!DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
            homeModePending = true;
            return;
        }
        try {
            if (enable) {
                IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
                filter.addCategory(Intent.CATEGORY_HOME);
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                DeviceOwnerUtil.addPersistentPreferredActivity2(context, filter, getHomeComponent(context));
            } else {
                // DeviceOwnerUtil.clearPreferredHomeActivity looks only at the plain preferred
                // activities, which do not list the persistent one set above.
                SynerenApplication.AppStatus.getDevicePolicyManager(context).clearPackagePersistentPreferredActivities(
                        DeviceOwnerUtil.getAdminComponent(context), context.getPackageName());
            }
            PrefsHelper.putBoolean(context, KEY_HOME_MODE_SET, enable);
            homeModePending = false;
        } catch (SecurityException e) {
            Logger.errorWithTag(TAG, "updateHomeActivity", e);
            homeModePending = true;
        }
    }

    /**
     * Brings home mode in line with shouldEnterHomeMode and, when it changed, the hidden apps
     * too.
     */
    public static void updateHomeMode(Context context) {
        boolean wasSet = isHomeModeSet(context);
        updateHomeActivity(context, shouldEnterHomeMode(context));
        if (wasSet != isHomeModeSet(context)) {
            refreshHomeState(context);
        }
    }

    /**
     * Removes HomeActivity as the home screen and drops any pending change.
     */
    public static void exitHomeMode(Context context) {
        updateHomeActivity(context, false);
        homeModePending = false;
    }

    /**
     * Device owner: applies the hidden apps again and tells HomeActivity to reload its list.
     */
    public static void refreshHomeState(Context context) {
        if (!DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
            return;
        }
        applyHomeMode(context);
        Intent intent = new Intent("com.syneren.android.mdm.HOME_APP_NOTIFICATION");
        intent.putExtra("notification_type", 11);
        context.sendBroadcast(intent);
    }

    /**
     * The apps HomeActivity shows in home mode. While WorkSmart limits the apps only its white
     * list and this app are shown; otherwise every launcher app that is not black-listed. A full
     * load (refreshOnly false) applies the hidden apps first.
     */
    public static ArrayList getHomeAppList(Context context, boolean refreshOnly) {
        if (!refreshOnly) {
            applyHomeMode(context);
        }
        ArrayList<String> result = new ArrayList<>();
        if (isWorkSmartLimited(context)) {
            ScheduleRule settings = WorkSmartManager.getInstance().getSettings(context);
            if (settings != null && settings.getWhitelistEntries() != null) {
                for (Object entry : settings.getWhitelistEntries()) {
                    String pkg = ((String) entry).trim();
                    if (!TextUtils.isEmpty(pkg) && !result.contains(pkg)) {
                        result.add(pkg);
                    }
                }
            }
        } else {
            AppFilterList profile = loadRestrictProfile(context);
            for (Object pkg : AppUtil.getLauncherAppPackages(context.getPackageManager())) {
                if (profile == null || !profile.isBlacklisted((String) pkg)) {
                    result.add((String) pkg);
                }
            }
        }
        if (!result.contains(context.getPackageName())) {
            result.add(context.getPackageName());
        }
        return result;
    }

    // ---- app state ----

    private static AppFilterList loadRestrictProfile(Context context) {
        String json = (String) SharedPreferences2.getPreference(context, "restrict_app_profile", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return AppFilterList.parse(new JSONObject(json));
        } catch (JSONException e) {
            Logger.errorWithTag(TAG, "restrict_app_profile parse error", e);
            return null;
        }
    }

    /**
     * Hides the apps of the app-restriction profile and shows again the ones this class hid
     * before and the profile no longer lists. Device owner: the black list; work profile: the
     * work black list. Packages whose state could not be changed are reported in the result.
     */
    public static AppRestrictionResult applyHomeMode(Context context) {
        AppRestrictionResult result = new AppRestrictionResult();
        if (!DeviceOwnerUtil.isDeviceManaged(context)) {
            return result;
        }
        AppFilterList profile = loadRestrictProfile(context);
        Set<String> toHide = new LinkedHashSet<>();
        if (DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
            if (profile != null) {
                toHide.addAll(profile.getBlacklist());
            }
        } else if (profile != null) {
            toHide.addAll(profile.getWorkBlacklist());
        }
        toHide.remove(context.getPackageName());

        Set<String> hiddenBefore = loadSet(context, KEY_HIDDEN_PACKAGES);
        Set<String> hiddenNow = new LinkedHashSet<>();
        PackageManager pm = context.getPackageManager();
        for (String pkg : toHide) {
            if (AppUtil.getPackageInfoSafe(pm, pkg, PackageManager.GET_UNINSTALLED_PACKAGES) == null) {
                continue;
            }
            if (DeviceOwnerUtil.setApplicationHiddenState(context, pkg, true)) {
                hiddenNow.add(pkg);
            } else {
                result.addFailedPackage(pkg);
            }
        }
        for (String pkg : hiddenBefore) {
            if (!toHide.contains(pkg)) {
                if (!DeviceOwnerUtil.setApplicationHiddenState(context, pkg, false)) {
                    hiddenNow.add(pkg);
                    result.addFailedPackage(pkg);
                }
            }
        }
        saveSet(context, KEY_HIDDEN_PACKAGES, hiddenNow);
        return result;
    }

    /**
     * Work profile (personal-profile-only or organization-owned): suspends the work apps while a
     * policy violation or WorkSmart takes them away, and lifts the suspension otherwise. Other
     * setups are left as they are.
     */
    public static AppRestrictionResult buildAppStateResult(Context context) {
        AppRestrictionResult result = new AppRestrictionResult();
        if (!DeviceOwnerUtil.isPersonalProfileOnly(context) && !DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            return result;
        }
        boolean lock = isPolicyViolation(context) || isWorkSmartLimited(context);

        Set<String> suspendedBefore = loadSet(context, KEY_SUSPENDED_PACKAGES);
        Set<String> toSuspend = new LinkedHashSet<>();
        if (lock) {
            for (Object pkg : AppUtil.getLauncherAppPackages(context.getPackageManager())) {
                if (!context.getPackageName().equals(pkg)) {
                    toSuspend.add((String) pkg);
                }
            }
        }
        Set<String> toRelease = new LinkedHashSet<>(suspendedBefore);
        toRelease.removeAll(toSuspend);

        Set<String> suspendedNow = new LinkedHashSet<>(toSuspend);
        if (!toSuspend.isEmpty()) {
            for (String failed : DeviceOwnerUtil.setPackagesSuspended(context,
                    toSuspend.toArray(new String[0]), true)) {
                suspendedNow.remove(failed);
                result.addFailedPackage(failed);
            }
        }
        if (!toRelease.isEmpty()) {
            for (String failed : DeviceOwnerUtil.setPackagesSuspended(context,
                    toRelease.toArray(new String[0]), false)) {
                suspendedNow.add(failed);
                result.addFailedPackage(failed);
            }
        }
        saveSet(context, KEY_SUSPENDED_PACKAGES, suspendedNow);

        AppRestrictionResult hidden = applyHomeMode(context);
        for (String failed : hidden.getFailedPackages()) {
            result.addFailedPackage(failed);
        }
        return result;
    }

    /**
     * Organization-owned device: suspends the personal apps while the attestation lock is set or,
     * when the WorkSmart rule asks for it, during working time.
     */
    public static void restrictPersonalProfileApps(Context context) {
        if (!DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            return;
        }
        boolean suspend = (Boolean) SharedPreferences2.getPreference(context,
                "cope_safetynet_personal_lock", Boolean.FALSE);
        if (!suspend && WorkSmartManager.isWorkSmartActive(context)) {
            ScheduleRule settings = WorkSmartManager.getInstance().getSettings(context);
            suspend = settings != null && settings.isPersonalLockDuringWork()
                    && WorkSmartManager.getInstance().shouldRemindUser(context);
        }
        DeviceOwnerUtil.setPersonalAppsSuspended2(context, suspend);
    }

    // ---- stored package sets ----

    private static Set<String> loadSet(Context context, String key) {
        Set<String> set = new LinkedHashSet<>();
        String json = PrefsHelper.getString(context, key, "");
        if (TextUtils.isEmpty(json)) {
            return set;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                set.add(array.getString(i));
            }
        } catch (JSONException e) {
            Logger.errorWithTag(TAG, key + " parse error", e);
        }
        return set;
    }

    private static void saveSet(Context context, String key, Set<String> set) {
        PrefsHelper.putString(context, key, new JSONArray(set).toString());
    }
}
