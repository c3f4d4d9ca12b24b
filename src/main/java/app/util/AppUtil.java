/*
 * Static helpers that a device-management agent uses to query the package manager, accessibility
 * state and app-op state, and to react to whichever app is in the foreground. checkBlockedActivity
 * is the main flow: given the current foreground app, it checks lost mode, the device-admin state
 * and the agent-delete policy (through PolicyDispatcher and isAdminBlockRequired), and starts
 * AdminBlockActivity when needed. It also reads the system log when the package installer's
 * uninstall screen is showing. buildApplicationUseReport joins the launcher-visible apps with the
 * app-use list policy into a JSON report, and the accessibility checks combine the
 * AccessibilityManager list with the secure settings string, the choice between them made by a
 * stored preference. The class holds no state of its own; shared state lives in preferences,
 * policy storage and system services.
 */
package app.util;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import policy.PolicyDispatcher;

import app.core.DeviceModels;
import app.prefs.SharedPreferences2;

import storage.usage.AppSizeCalculator;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.activity.AdminBlockActivity;
import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.activity.InformationActivity;
import com.syneren.android.mdm.service.SynerenAccessibilityService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Abstract and made only of static members; ApplicationUseReport is the one nested type.
 */
public abstract class AppUtil {
    /**
     * Builds an explicit intent for the given class with the home action and default category. The
     * result is true when the query returns at least one entry; a null or empty result gives
     * false.
     */
    public static boolean isHomeActivityResolvable(Context context, Class activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setClass(context, activity);
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
        return (activities != null && activities.size() > 0);
    }

    /**
     * Each entry is matched on its activityInfo, or on its serviceInfo when there is no activity,
     * so the list may mix activity and service results; every entry must carry one of the two.
     * TextUtils.equals lets a null packageName match only a null argument.
     */
    public static boolean containsPackage(List<ResolveInfo> apps, String packageName) {
        for (ResolveInfo resolveInfo : apps) {
            final ComponentInfo componentInfo = resolveInfo.activityInfo != null ? resolveInfo.activityInfo : resolveInfo.serviceInfo;
            if (TextUtils.equals(componentInfo.packageName, packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves the package's launcher entry. GET_UNINSTALLED_PACKAGES also lets packages that were
     * uninstalled with their data kept resolve. Any exception is logged and reported as false.
     */
    public static boolean isLauncherApp(Context context, String pkgName) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(pkgName);
        try {
            final PackageManager pm = context.getPackageManager();
            final ResolveInfo resolveInfo = pm.resolveActivity(mainIntent, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (resolveInfo != null) {
                Logger.debug("launcher app name:" + pkgName);
                return true;
            }
        } catch (Exception e) {
            Logger.error("failed isLauncherApp. :" + pkgName);
        }
        return false;
    }

    /**
     * Matches by substring: any installed package whose name contains packageName counts, so
     * "com.example" is found when only "com.example.app" is installed. A null or empty installed
     * list falls back to scanning launcher activities, and any exception yields false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        final PackageManager pm = context.getPackageManager();
        boolean installed;
        try {
            List<PackageInfo> packInfos = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES);
            if (packInfos == null || packInfos.isEmpty()) {
                installed = isLauncherAppInstalled(pm, packageName);
            } else {
                installed = false;
                for (PackageInfo info : packInfos) {
                    if (info.packageName.contains(packageName)) {
                        installed = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Sorts the launcher activities by display name, then looks up each package and applies the
     * same substring rule as isAppInstalled. An exception from any one lookup ends the whole loop,
     * and the method returns false.
     */
    private static boolean isLauncherAppInstalled(PackageManager pm, String packageName) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> activities = pm.queryIntentActivities(mainIntent, 0);
        if (activities != null) {
            Collections.sort(activities, new ResolveInfo.DisplayNameComparator(pm));
            try {
                for (ResolveInfo obj : activities) {
                    PackageInfo pInfo = pm.getPackageInfo(obj.activityInfo.packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                    if (pInfo == null) {
                        continue;
                    }

                    final String packageCandidate = pInfo.packageName;
                    if (packageCandidate.contains(packageName)) {
                        return true;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.errorWithCause(e.getMessage(), e);
            } catch (Exception e) {
                Logger.errorWithCause(e.getMessage(), e);
            }
        }
        return false;
    }

    /**
     * Reads the stored setup flag; a null context counts as not set up.
     */
    public static boolean isSetupComplete(Context context) {
        if (context != null) {
            return ((Boolean) SharedPreferences2.getPreference(context, "setup_complete", Boolean.FALSE)).booleanValue();
        }
        return false;
    }

    /**
     * Takes the app now in the foreground. Lost mode with a locked keyguard suppresses every
     * block. Otherwise there are three cases: the device admin settings screen, any other screen
     * while the agent's admin is inactive, and the uninstaller screen, which is checked after and
     * apart from the first two.
     */
    public static void checkBlockedActivity(Context context, CurrentAppInfo currentApp) {
        if (currentApp == null) {
            return;
        }
        if (PrefsHelper.getBoolean(context, "enable_lost_mode", false) && DeviceUtils.isKeyguardLocked(context)) {
            return;
        }

        // Device admin settings screen: on models that DeviceModels excludes, when blocking is
        // required and the screen is not allowed, report the violation and show the block screen.
        if ("com.android.settings.DeviceAdminSettings".equals(currentApp.getClassName()) && !currentApp.isPackageAllowed(AdminBlockActivity.lockMode, AdminBlockActivity.class.getName())) {
            String model = Build.MODEL;
            Logger.debug("model :" + model);
            if (DeviceModels.isExcludedModel(model) && isAdminBlockRequired(context)) {
                launchAdminBlockAndRemovePolicy(context);
            }
        } else if (!"com.syneren.android.mdm.activity.AdminBlockActivity".equals(currentApp.getClassName())
                && !"com.android.settings.DeviceAdminAdd".equals(currentApp.getClassName())
                && (!context.getPackageName().equals(currentApp.getPackageName()) && !PolicyDispatcher.isAgentDeletePolicyAlways(context)
                || PrefsHelper.getBoolean(context, "need_admin_policy_update", false))
                && isSetupComplete(context) && !((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .isAdminActive(new ComponentName(context, DeviceAdminEventReceiver.class))
                && !currentApp.isPackageAllowed(AdminBlockActivity.lockMode, AdminBlockActivity.class.getName())
                && (PrefsHelper.getBoolean(context, "need_admin_policy_update", false) || isAdminBlockRequired(context))) {
            // Reached only under these conditions. The foreground screen is neither the block
            // screen nor the admin-add screen, setup is complete, the admin receiver is inactive
            // and the screen is not allowed. Either the pending admin-policy-update flag is set,
            // or blocking is required and the app is another package under a delete policy other
            // than always. true marks this as an admin-invalid block.
            launchAdminBlock(context, true);
        }

        // On the uninstall confirmation screen the target package is not in the current app info,
        // so the recent ActivityManager log is read to find it.
        if ("com.android.packageinstaller".equals(currentApp.getPackageName())) {
            String className = currentApp.getClassName();
            if (!TextUtils.isEmpty(className) && "com.android.packageinstaller.UninstallerActivity".equals(className)) {
                try {
                    // -d dumps the existing buffer and exits, so the read loop ends. -s
                    // ActivityManager keeps only that tag. The reader's buffer is 32 * 1024
                    // characters.
                    Process process = Runtime.getRuntime().exec("logcat -d -v time -s ActivityManager ");
                    try (BufferedReader bis = new BufferedReader(new InputStreamReader(process.getInputStream()), 32 * (1 << 10))) {
                        String line;
                        List<String> allLogList = new ArrayList<>();
                        while ((line = bis.readLine()) != null) {
                            allLogList.add(line);
                        }
                        String deleteText = "";
                        // Walks from the newest line back, and the isEmpty check keeps the first
                        // hit, which is the latest DELETE intent. A line containing "...
                        // dat=package:x.y flg=0x1" gives deleteText "dat=package:x.y flg=0x1".
                        for (int i = allLogList.size() - 1; i >= 0; i--) {
                            String lastLine = allLogList.get(i);
                            if (lastLine.contains("android.intent.action.DELETE") && lastLine.contains("dat=") && TextUtils.isEmpty(deleteText)) {
                                deleteText = lastLine.substring(lastLine.indexOf("dat="));
                            }
                        }
                        // startsWith also matches a package whose name merely begins with the
                        // agent's name. false marks this as an uninstall block rather than an
                        // admin-invalid one.
                        if (!TextUtils.isEmpty(deleteText) && deleteText.startsWith("dat=package:" + context.getPackageName())
                                && isAdminBlockRequired(context)) {
                            launchAdminBlock(context, false);
                        }
                    }
                } catch (IOException e) {
                    Logger.errorWithCause("uninstall confirm ex", e);
                }
            }
        }
    }

    /**
     * Repeats the lost-mode guard, then skips when ActivityLauncher reports the block screen as
     * allowed for accessibility. NEW_TASK is needed because the context may not be an activity.
     * CLEAR_TOP brings an existing block screen in the task forward instead of stacking another
     * one.
     */
    private static void launchAdminBlock(Context context, boolean isAdminPolicy) {
        if (PrefsHelper.getBoolean(context, "enable_lost_mode", false) && DeviceUtils.isKeyguardLocked(context)) {
            return;
        }
        if (ActivityLauncher.isAccessibilityAllowed(context, AdminBlockActivity.class.getName())) {
            return;
        }
        Intent blockActivityIntent = new Intent(context, AdminBlockActivity.class);
        blockActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        blockActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        blockActivityIntent.putExtra("admin_invalid_info", isAdminPolicy);
        context.startActivity(blockActivityIntent);
    }

    /**
     * Like launchAdminBlock, but it first reports REMOVE_ADMIN_POLICY as violated, and it starts
     * the screen without CLEAR_TOP or the admin_invalid_info extra.
     */
    private static void launchAdminBlockAndRemovePolicy(Context context) {
        if (PrefsHelper.getBoolean(context, "enable_lost_mode", false) && DeviceUtils.isKeyguardLocked(context)) {
            return;
        }
        if (ActivityLauncher.isAccessibilityAllowed(context, AdminBlockActivity.class.getName())) {
            return;
        }
        PolicyReporter.sendPolicyViolationStatus(context,
                PolicyReporter.PolicyType.REMOVE_ADMIN_POLICY, true);
        Logger.debug("start AdminBlockActivity");
        Intent intentAdminBlock = new Intent(context, AdminBlockActivity.class);
        intentAdminBlock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intentAdminBlock);
    }

    /**
     * Any exception from the lookup or the start is logged and not rethrown.
     */
    public static void launchSelf(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
            context.startActivity(launchIntent);
        } catch (Exception e) {
            Logger.errorWithCause(e.getMessage(), e);
        }
    }

    /**
     * Copies the group's bundle before adding the key and writes the whole bundle back, so the
     * group's other keys are kept.
     */
    public static void putStringSetting(Context context, String settingGroup, String settingName, String settingValue) {
        Bundle data = DeviceOwnerUtil.getApplicationRestrictions2(context, settingGroup);
        Bundle bundleCopy = new Bundle(data);
        bundleCopy.putString(settingName, settingValue);
        DeviceOwnerUtil.setApplicationRestrictions2(context, settingGroup, bundleCopy);
    }

    /**
     * Unlike putStringSetting, this edits the returned bundle in place before writing it back.
     * Removing an absent key writes the bundle back unchanged.
     */
    public static void removeSetting(Context context, String settingGroup, String settingName) {
        Bundle data = DeviceOwnerUtil.getApplicationRestrictions2(context, settingGroup);
        data.remove(settingName);
        DeviceOwnerUtil.setApplicationRestrictions2(context, settingGroup, data);
    }

    /**
     * There are three outcomes. null means password-protected deletion is not in force or the
     * password already succeeded. An empty Intent means the block screen is already allowed for
     * accessibility. Otherwise the result is a ready admin-invalid block intent. Callers must tell
     * null and empty apart.
     */
    public static Intent getAdminBlockIntent(Context context) {
        if (PolicyDispatcher.isAgentDeletePolicyPassword(context) && !PolicyDispatcher.getPolicyBoolean(context,
                "agent_delete_password_is_success", false)) {
            if (ActivityLauncher.isAccessibilityAllowed(context, AdminBlockActivity.class.getName())) {
                return new Intent();
            }
            Intent intentAdminInvalid = new Intent(context, AdminBlockActivity.class);
            intentAdminInvalid.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentAdminInvalid.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentAdminInvalid.putExtra("admin_invalid_info", true);
            return intentAdminInvalid;
        } else {
            return null;
        }
    }

    /**
     * Disables the component so that intents no longer resolve to it. DONT_KILL_APP keeps the
     * running process alive through the change.
     */
    public static void hideInformationActivity(Context context) {
        final ComponentName cnInformaion = new ComponentName(context.getPackageName(), InformationActivity.class.getName());
        context.getPackageManager().setComponentEnabledSetting(cnInformaion, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Writes the setting only when the state is not already ENABLED; the default state also counts
     * as not enabled and is switched to an explicit ENABLED.
     */
    public static void showInformationActivity(Context context) {
        final ComponentName cnInformaion = new ComponentName(context.getPackageName(), InformationActivity.class.getName());
        if (context.getPackageManager().getComponentEnabledSetting(new ComponentName(context.getPackageName(), InformationActivity.class.getName())) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            Logger.debug("enable InformationActivity.");
            context.getPackageManager().setComponentEnabledSetting(cnInformaion, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } else {
            Logger.debug("Already enabled InformationActivity.");
        }
    }

    /**
     * Determines whether any accessibility service with resolve info is enabled.
     *
     * @param context The context
     * @return True if such a service is enabled, false if not.
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        // FEEDBACK_ALL_MASK asks for services of every feedback type, and the first one with
        // resolve info ends the search, so an enabled service from any package returns true. An
        // exception from the manager is logged and gives false.
        try {
            AccessibilityManager accessibilityManager = SynerenApplication.AppStatus.getAccessibilityManager(context);

            List<AccessibilityServiceInfo> serviceInfos = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
            if (serviceInfos != null) {
                for (AccessibilityServiceInfo serviceInfo : serviceInfos) {
                    if (serviceInfo.getResolveInfo() == null) {
                        continue;
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.error("isEnabledAccessibility error");
        }
        return false;
    }

    /**
     * Result of buildApplicationUseReport: the JSON report, plus whether at least one app in it
     * falls under the use policy.
     */
    public static class ApplicationUseReport {
        private boolean policyApplied;
        private JSONObject json;

        public ApplicationUseReport(JSONObject json, boolean policyApplied) {
            this.json = json;
            this.policyApplied = policyApplied;
        }

        public boolean isPolicyApplied() {
            return policyApplied;
        }

        public JSONObject getJson() {
            return json;
        }
    }

    /**
     * Packages with an activity for the home action and default category, duplicates dropped in
     * first-seen order. The raw List holds Strings.
     */
    public static List getHomeAppPackages(PackageManager pm) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        List<ResolveInfo> launchers = pm.queryIntentActivities(intent, PackageManager.GET_UNINSTALLED_PACKAGES);
        List<String> launchersPackages = new ArrayList<String>();
        for (ResolveInfo resolveInfo : launchers) {
            String launcher = resolveInfo.activityInfo.packageName;
            if (!launchersPackages.contains(launcher)) {
                launchersPackages.add(launcher);
            }
        }
        return launchersPackages;
    }

    /**
     * Same as getHomeAppPackages but for launcher-category activities; isExcludedApp looks
     * packages up in this list.
     */
    public static List getLauncherAppPackages(PackageManager pm) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> launchers = pm.queryIntentActivities(intent, PackageManager.GET_UNINSTALLED_PACKAGES);
        List<String> launchersPackages = new ArrayList<String>();
        for (ResolveInfo resolveInfo : launchers) {
            String launcher = resolveInfo.activityInfo.packageName;
            if (!launchersPackages.contains(launcher)) {
                launchersPackages.add(launcher);
            }
        }
        return launchersPackages;
    }

    /**
     * Falls back from the resolved activity's label to the application label, then to the
     * application's className. That last value is null when the app declares no Application class.
     */
    public static CharSequence getAppLabel(PackageManager pm, ResolveInfo resInfo) {
        CharSequence label = resInfo.loadLabel(pm);
        if (TextUtils.isEmpty(label)) {
            label = resInfo.activityInfo.applicationInfo.loadLabel(pm);
            if (TextUtils.isEmpty(label)) {
                label = resInfo.activityInfo.applicationInfo.className;
            }
        }
        return label;
    }

    /**
     * Only NameNotFoundException becomes null; other exceptions still propagate to the caller.
     */
    public static PackageInfo getPackageInfoSafe(PackageManager pm, String packageName, int flags) {
        PackageInfo info;
        try {
            info = pm.getPackageInfo(packageName, flags);

        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn("NameNotFound getPackageInfo at" + packageName);
            info = null;
        }
        return info;
    }

    /**
     * listType 1 reads the whitelist policy and any other value reads the blacklist. An empty
     * policy string returns null. Invalid JSON is logged and returns an empty set, not null.
     * Duplicates collapse in first-seen order, so ["a","b","a"] gives {a, b}.
     */
    private static LinkedHashSet<String> getAppUsePackageSet(Context context, int listType) {
        String identifierListName;
        String identifierString;
        LinkedHashSet<String> appUseIdentiferSet = new LinkedHashSet<>();
        if (1 == listType) {
            identifierListName = "app_use_identifier_whitelist";
        } else {
            identifierListName = "app_use_identifier_blacklist";
        }
        identifierString = PolicyDispatcher.getPolicyString(context, identifierListName, "");
        if (TextUtils.isEmpty(identifierString)) {
            return null;
        }
        try {
            JSONArray identifierArrays = new JSONArray(identifierString);
            for (int i = 0; i < identifierArrays.length(); i++) {
                String identifier = identifierArrays.optString(i);
                appUseIdentiferSet.add(identifier);
            }
        } catch (JSONException e) {
            Logger.error(e.getLocalizedMessage());
        }
        return appUseIdentiferSet;
    }

    /**
     * listType comes from policy with a default of 0. getAppUsePackageSet reads the blacklist for
     * 0, but 0 makes both blackListUse and whiteListUse false, so no app is marked. One object is
     * written per launcher activity, so an app with two launcher activities appears twice.
     */
    public static ApplicationUseReport buildApplicationUseReport(Context context) {
        boolean policyApplied = false;
        int listType = PolicyDispatcher.getPolicyInt(context, "app_use_list_type", 0);
        LinkedHashSet<String> appUseIdentifierSet = getAppUsePackageSet(context, listType);
        if (appUseIdentifierSet == null) {
            return null;
        }
        final PackageManager pm = context.getPackageManager();

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> launcherActivities = pm.queryIntentActivities(mainIntent, 0);
        if (launcherActivities != null) {
            Collections.sort(launcherActivities, new ResolveInfo.DisplayNameComparator(pm));
            try {
                JSONStringer stringer = new JSONStringer();
                stringer.array();

                // Created once and reused for every package in the loop.
                AppSizeCalculator sizeCalculator = AppSizeCalculator.create(context);
                for (ResolveInfo resInfo : launcherActivities) {
                    // A NameNotFoundException for any one package ends the whole report, and the
                    // method returns null.
                    PackageInfo pInfo = pm.getPackageInfo(resInfo.activityInfo.packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                    if (pInfo == null) {
                        continue;
                    }
                    stringer.object();
                    stringer.key("Identifier").value(resInfo.activityInfo.packageName);
                    stringer.key("Name").value(AppUtil.getAppLabel(pm, resInfo));
                    stringer.key("Version").value(pInfo.versionName);
                    stringer.key("Size").value(sizeCalculator.getPackageSize(resInfo.activityInfo.packageName));
                    // FLAG_SYSTEM is one bit of the flags mask, so it is tested with & rather than
                    // equality.
                    boolean isSystemApp = (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                    stringer.key("SystemApp").value(isSystemApp);
                    long firstInstallTime = pInfo.firstInstallTime;
                    String installedAt = "";
                    // A zero or negative install time stays an empty string instead of being
                    // formatted.
                    if (firstInstallTime > 0) {
                        installedAt = DateTimes.formatUtc(firstInstallTime);
                    }
                    stringer.key("InstalledAt").value(installedAt);
                    // Blacklist (2) restricts listed apps, and whitelist (1) restricts unlisted
                    // ones. With type 1 and the set {a}, package b gets whiteListUse true and
                    // package a gets false.
                    boolean blackListUse = (2 == listType)
                            && appUseIdentifierSet.contains(resInfo.activityInfo.packageName);
                    boolean whiteListUse = (1 == listType)
                            && !appUseIdentifierSet.contains(resInfo.activityInfo.packageName);
                    boolean isAgent = pInfo.packageName.equals(context.getPackageName());
                    // System apps and the agent's own package are never restricted, whatever the
                    // lists hold.
                    boolean isPolicyApplied = (!isSystemApp && (blackListUse || whiteListUse) && !isAgent);
                    if (isPolicyApplied) {
                        policyApplied = true;
                    }
                    // The field is inverted: true means the app may be used, and false means the
                    // policy restricts it.
                    stringer.key("ApplicationUsePolicy").value(!isPolicyApplied);
                    stringer.endObject();
                }
                stringer.endArray();

                // The stringer output is parsed again into a JSONArray so it can be nested as the
                // "applications" value.
                JSONArray applicationArray = new JSONArray(stringer.toString());
                JSONObject parent = new JSONObject();
                parent.put("applications", applicationArray);
                return new ApplicationUseReport(parent, policyApplied);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.error("NameNotFoundException:" + e.getMessage());
                return null;
            } catch (JSONException e) {
                Logger.error("JSONException:" + e.getMessage());
                return null;
            }
        } else {
            Logger.error("Failed get install apps.");
            return null;
        }
    }

    /**
     * Integer.MIN_VALUE marks a failed lookup, apart from any real version code. versionCode is
     * the int field, which is deprecated on newer API levels in favour of the long version code.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorWithCause("not set", e);
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Returns an empty string on failure. versionName can also be null when the manifest sets
     * none.
     */
    public static String getVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorWithCause("not set", e);
            return "";
        }
    }

    /**
     * Joins the first three dot-separated parts as digits: "2.4.1" becomes "241", giving 241, and
     * "1.10.0" gives 1100. The results follow version order only while each part has one digit.
     * Empty input, fewer than three parts or a non-numeric part give 0, and parts after the third
     * are ignored.
     */
    public static int getMajorVersion(String version) {
        if (TextUtils.isEmpty(version)) {
            return 0;
        }
        String[] values = version.split("\\.");
        int numVersion = 0;
        if (values.length >= 3) {
            String version2 = values[0] + values[1] + values[2];
            try {
                numVersion = Integer.parseInt(version2);
            } catch (NumberFormatException e) {
                Logger.error("getMajorVersion:NumberFormatException");
            }
        }
        return numVersion;
    }

    /**
     * Tests the agent's own admin receiver, the same component that checkBlockedActivity checks.
     */
    public static boolean isDeviceAdminActive(Context context) {
        ComponentName component = new ComponentName(context, DeviceAdminEventReceiver.class);
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm.isAdminActive(component);
    }

    /**
     * 0x00000001 is the value of PackageManager.GET_ACTIVITIES. Any exception, not only
     * name-not-found, reads as not installed.
     */
    public static boolean isPackageInstalled(Context context, String pagename) {
        boolean installed;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(pagename, 0x00000001);
            installed = true;
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    /**
     * True when the delete policy is the none setting, or when it is password-protected and the
     * password has not yet succeeded. Any other policy, or a null context, gives false.
     */
    public static boolean isAdminBlockRequired(Context context) {
        if (context == null) {
            return false;
        }
        if (PolicyDispatcher.isAgentDeletePolicyNone(context)) {
            return true;
        } else if (PolicyDispatcher.isAgentDeletePolicyPassword(context) && !PolicyDispatcher.getPolicyBoolean(context,
                "agent_delete_password_is_success", false)) {
            return true;
        } else return false;
    }

    /**
     * A stored preference picks the check: true uses the manager list with a settings fallback,
     * and false reads the enabled-services setting directly.
     */
    public static boolean isAccessibilityServiceActive(Context context) {
        boolean active = PrefsHelper.getBoolean(context, "accessibility_service_check_mode", false);
        if (active) {
            return isAccessibilityServiceEnabledInList(context);
        } else {
            return isAccessibilityEnabledInSettings(context);
        }
    }

    public static boolean isAccessibilityServiceEnabledInList(Context context) {
        boolean isEnabled = false;
        try {
            AccessibilityManager accessibilityManager = SynerenApplication.AppStatus.getAccessibilityManager(context);

            // FEEDBACK_GENERIC limits the query to services that declare generic feedback; a
            // service of another type is found only by the secure-settings fallback.
            List<AccessibilityServiceInfo> serviceInfos = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_GENERIC);
            if (serviceInfos != null) {
                for (AccessibilityServiceInfo serviceInfo : serviceInfos) {
                    ResolveInfo resolveInfo = serviceInfo.getResolveInfo();
                    if (resolveInfo == null) {
                        continue;
                    }
                    // Both the class name and the package from AppStatus must match, so the same
                    // service class under another package does not count. The loop continues after
                    // a match without changing the result.
                    if ((resolveInfo.serviceInfo != null)
                            && (!TextUtils.isEmpty(resolveInfo.serviceInfo.name))
                            && (!TextUtils.isEmpty(resolveInfo.serviceInfo.packageName))
                            && resolveInfo.serviceInfo.name.equals(SynerenAccessibilityService.class.getName())
                            && resolveInfo.serviceInfo.packageName.equals(SynerenApplication.AppStatus.getPackageName2())) {
                        isEnabled = true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("isEnabledAccessibility error");
        }
        // Fallback used when the list check threw or found nothing.
        if (!isEnabled) {
            isEnabled = isAccessibilityEnabledInSecureSettings(context);
        }
        return isEnabled;
    }

    /**
     * First requires the ACCESSIBILITY_ENABLED switch to be 1, then looks for "package/Service" in
     * the colon-separated enabled list, ignoring case. A missing switch or a null list gives
     * false.
     */
    private static boolean isAccessibilityEnabledInSecureSettings(Context context) {
        String settingValue = "";
        // Uses getCanonicalName and this context's package, whereas
        // isAccessibilityEnabledInSettings uses getName and the AppStatus package. For a top-level
        // class the two names are equal.
        String serviceId = context.getPackageName() + "/" + SynerenAccessibilityService.class.getCanonicalName();
        boolean accessibilityEnabled = false;
        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED) == 1;
        } catch (Settings.SettingNotFoundException e) {
            Logger.errorWithTag("AppUtil", "isEnabledAccessibilityServiceUsingSettingsSecure()", e);
            return false;
        }
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        if (accessibilityEnabled) {
            settingValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                splitter.setString(settingValue);
            } else {
                return false;
            }
            while (splitter.hasNext()) {
                String accessibilityService = splitter.next();
                if (accessibilityService.equalsIgnoreCase(serviceId)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Reads only the enabled-service list and ignores the ACCESSIBILITY_ENABLED switch.
     */
    public static boolean isAccessibilityEnabledInSettings(Context context) {
        String enabledServicesSetting = "";
        try {
            enabledServicesSetting = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (TextUtils.isEmpty(enabledServicesSetting)) {
                return false;
            }
            TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
            splitter.setString(enabledServicesSetting);

            ComponentName expectedComponentName = new ComponentName(SynerenApplication.AppStatus.getPackageName2(), SynerenAccessibilityService.class.getName());
            // flattenToString gives "package/full.class", for example "a.b/a.b.Svc" for package
            // a.b and class a.b.Svc. Each colon-separated entry is compared against it, ignoring
            // case.
            final String flattenExpectedName = expectedComponentName.flattenToString();
            while (splitter.hasNext()) {
                String componentNameString = splitter.next();
                if (componentNameString.equalsIgnoreCase(flattenExpectedName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.error("isEnabledAccessibilitySetting error");
        }

        return false;
    }

    /**
     * checkOpNoThrow returns a mode instead of throwing when the op is denied. Only MODE_ALLOWED
     * counts, so MODE_DEFAULT, which defers to the permission, reads as not granted.
     */
    public static boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOpsManager == null) {
            return false;
        }

        int mode = 0;
        try {
            mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), context.getPackageName());
        } catch (Exception e) {
            Logger.error(e.getLocalizedMessage());
        }
        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    /**
     * True if any of the three holds; the device-owner and wifi-permission checks run first and
     * skip the package lookup when they pass.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        return DeviceOwnerUtil.isDeviceOwnerApp2(context)
                || BluetoothAndAdminPolicies.hasDisableWifiPermission(context)
                || AppUtil.isPackageInstalled(context, "com.google.android.gms");
    }

    /**
     * A raw list of ApplicationInfo. GET_UNINSTALLED_PACKAGES also includes packages removed with
     * their data kept.
     */
    public static List getInstalledApplications(PackageManager manager) {
        return manager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
    }

    /**
     * Package names of getInstalledApplications, in the same order.
     */
    public static List<String> getInstalledPackageNames(PackageManager manager) {
        // Each element is cast to ApplicationInfo because getInstalledApplications returns a raw
        // List.
        List<String> names = new ArrayList<String>();
        for (Object info : getInstalledApplications(manager)) {
            names.add(((ApplicationInfo) info).packageName);
        }
        return names;
    }

    /**
     * True for a package with a launcher entry, the apps the user sees. enableSystemApps leaves
     * these disabled unless system applications are to be shown.
     */
    public static boolean isExcludedApp(Context context, String packageName) {
        // Builds the full launcher package list on every call, so each lookup runs its own
        // package-manager query.
        return getLauncherAppPackages(context.getPackageManager()).contains(packageName);
    }

    /**
     * GET_META_DATA loads the manifest meta-data bundle into the result. Only a missing package
     * gives null; other exceptions propagate.
     */
    public static ApplicationInfo getApplicationInfoOrNull(PackageManager pm, String uri) {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = pm.getApplicationInfo(uri, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // Not installed: return null.
        }
        return applicationInfo;
    }
}
