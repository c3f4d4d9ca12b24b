/*
 * Decides which foreground activities may stay on screen during each device-management phase,
 * opens this app's own screens, builds intents for system settings pages and installers, and
 * enters or leaves lock task mode. Most isAllowed checks follow one pattern: a fixed set of class
 * names, then a rule tied to ForceCommandActivity.deviceState through CurrentAppInfo, then a last
 * fallback to isDeviceViolationOrAdminActivity. startForceCommandWithMode records the requested
 * setup step in SynerenApplication.AppStatus. It then either brings an existing task forward
 * through ActivityTaskUtil or starts a fresh ForceCommand intent. The foreground app is found from
 * running processes, running tasks or the last ten seconds of usage events.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.app.role.RoleManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.R;
import com.syneren.android.mdm.activity.CertificateInstallConfirmActivity;
import com.syneren.android.mdm.activity.DeviceViolationLockActivity;
import com.syneren.android.mdm.activity.ForceCommandActivity;
import com.syneren.android.mdm.activity.InformationActivity;
import com.syneren.android.mdm.activity.InputActivity;
import com.syneren.android.mdm.activity.MmsAppConfirmActivity;
import com.syneren.android.mdm.activity.SimCardChangeActivity;
import com.syneren.android.mdm.syneren.manager.SetupStep;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import reflect.FieldAccessor;

public class ActivityLauncher {
    /**
     * Static, so one list is shared by every caller and instance; it starts empty.
     * isAllowedActivity matches names against it exactly through containsString. The list is raw,
     * so any element that is not a String makes the cast in containsString throw
     * ClassCastException.
     */
    protected static List whitelist = new ArrayList<String>();
    protected Context context;

    public ActivityLauncher(Context context) {
        this.context = context;
    }

    /**
     * Null or empty names are rejected at once. After that a name passes if it is one of the
     * listed lock-screen and face-lock setup screens, is in the whitelist, or passes the
     * ForceCommand rule. Otherwise the violation/admin check decides.
     */
    public static boolean isAllowedActivity(Context context, String activity){
        if (TextUtils.isEmpty(activity)) return false;
        boolean isAllowed = false;
        // The last clause looks at the name only to exclude the ForceCommand activity class.
        // Whenever CurrentAppInfo.isPackageAllowed returns true for
        // ForceCommandActivity.deviceState, every other non-empty name passes, whatever screen it
        // is.
        if (activity.equals("com.android.settings.ConfirmLockPassword")
                || activity.equals("com.android.settings.ConfirmLockPattern")
                || activity.equals("com.android.settings.ChooseLockGeneric")
                || activity.equals("com.android.settings.ChooseLockPassword")
                || activity.equals("com.android.facelock.SetupIntro")
                || activity.equals("com.android.facelock.SetupFaceLock")
                || activity.equals("com.android.settings.ChooseLockGeneric")
                || activity.equals("com.android.facelock.SetupEndScreen")
                || activity.equals("com.android.settings.ChooseLockPatternTutorial")
                || activity.equals("com.android.settings.ChooseLockPattern")
                || activity.equals("com.android.internal.policy.impl.NECChooseLockPassword")
                || activity.equals("com.android.settings.LockScreen")
                || activity.equals("com.android.settings.ConfirmLockPassword$InternalActivity")
                || activity.equals("com.android.settings.notification.RedactionInterstitial")
                || containsString(whitelist, activity)
                || (!activity.equals(ForceCommandActivity.LOG.getType().getName())
                && new CurrentAppInfo(context).isPackageAllowed(ForceCommandActivity.deviceState, ForceCommandActivity.class.getName()))) {
            isAllowed = true;
        }

        // This fallback means the violation lock screen and DeviceAdminSettings pass even when no
        // other clause matched.
        if (!isAllowed) {
            isAllowed = isDeviceViolationOrAdminActivity(activity);
        }
        return isAllowed;
    }

    public static boolean isAllowedPermissionActivity(Context context, String activity){
        if (TextUtils.isEmpty(activity)) return false;
        boolean isAllowed = false;
        // Each settings screen is accepted only while the setup state matches it. In state
        // ACCESSIBILITY_SERVICE, "com.android.settings.SubSettings" passes. The same name in state
        // WRITE_SETTINGS_PERMISSION gets only the ForceCommand rule and the violation/admin
        // fallback.
        RequiredSettingsChecker.SetupState settingType = RequiredSettingsChecker.getSetupState(context);
        if ((settingType == RequiredSettingsChecker.SetupState.ACCESSIBILITY_SERVICE && activity.equals("com.android.settings.SubSettings"))
                || (settingType == RequiredSettingsChecker.SetupState.WRITE_SETTINGS_PERMISSION && activity.equals("com.android.settings.Settings$AppWriteSettingsActivity"))
                || (settingType == RequiredSettingsChecker.SetupState.PERMISSION_SETTING && activity.equals("com.android.settings.applications.InstalledAppDetailsTop")
                    || (settingType == RequiredSettingsChecker.SetupState.PERMISSION_SETTING && activity.equals("com.android.packageinstaller.permission.ui.ManagePermissionsActivity")))
                || (!activity.equals(ForceCommandActivity.LOG.getType().getName())
                    && new CurrentAppInfo(context).isPackageAllowed(ForceCommandActivity.deviceState, ForceCommandActivity.class.getName()))) {
            isAllowed = true;
        }

        if (!isAllowed) {
            isAllowed = isDeviceViolationOrAdminActivity(activity);
        }
        return isAllowed;
    }

    public static boolean isAllowedCryptKeeper(Context context, String activity){
        if (TextUtils.isEmpty(activity)) return false;
        boolean isAllowed = false;
        // The encryption settings screen, the password confirmation and SubSettings are let
        // through while the device is being encrypted.
        if (TextUtils.equals("com.android.settings.Settings$CryptKeeperSettingsActivity", activity)
                || TextUtils.equals("com.android.settings.ConfirmLockPassword", activity)
                || TextUtils.equals("com.android.settings.SubSettings", activity)) {
            isAllowed = true;
        }

        if (!isAllowed) {
            // Unlike the other checks, this one accepts the ForceCommand activity class itself by
            // name. It also accepts any name whenever isPackageAllowed returns true.
            if (activity.equals(ForceCommandActivity.LOG.getType().getName())
                    || new CurrentAppInfo(context).isPackageAllowed(ForceCommandActivity.deviceState, ForceCommandActivity.class.getName())) {
                isAllowed = true;
            }
        }

        if (!isAllowed) {
            // Falling back to isAllowedActivity means the lock-screen setup screens and whitelist
            // entries also pass in this phase.
            isAllowed = isAllowedActivity(context, activity);
        }

        if (!isAllowed) {
            isAllowed = isDeviceViolationOrAdminActivity(activity);
        }
        return isAllowed;
    }

    public static boolean isAllowedDeviceAdmin(Context context, String activity){
        if (TextUtils.isEmpty(activity)) return false;
        boolean isAllowed = false;
        // Only the top-level Settings screen is named here. Its device-admin subscreen comes in
        // through the fallback below.
        if (activity.equals("com.android.settings.Settings")
                || (!activity.equals(ForceCommandActivity.LOG.getType().getName())
                && new CurrentAppInfo(context).isPackageAllowed(ForceCommandActivity.deviceState, ForceCommandActivity.class.getName()))) {
            isAllowed = true;
        }

        if (!isAllowed) {
            isAllowed = isDeviceViolationOrAdminActivity(activity);
        }
        return isAllowed;
    }

    public static boolean isAccessibilitySettingsAvailable(Context context) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);

        PackageManager pm = context.getPackageManager();
        // A null PackageManager counts as available. Otherwise the result is true only when some
        // activity resolves ACTION_ACCESSIBILITY_SETTINGS as a default match.
        return pm == null
                || pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null
                ;
    }

    private static boolean isInLockTaskMode(@NonNull Context context) {
        ActivityManager am = SynerenApplication.AppStatus.getActivityManager(context);
        // Where lock task state is queryable, only LOCK_TASK_MODE_LOCKED counts. A pinned screen
        // returns false here, so callers will try startLockTask or skip stopLockTask in that
        // state.
        if (DeviceCapabilities.hasLockTaskModeState()) {
            return am.getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_LOCKED;
        } else {
            return am.isInLockTaskMode();
        }
    }

    /**
     * A linear scan with str.equals(item), so null entries in the list never match and never
     * throw.
     */
    private static boolean containsString(List arrays, @NonNull String str) {
        for (String item: (List<String>)arrays) {
            if (str.equals(item)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAccessibilityAllowed(Context context, String activity) {
        // Returns whatever ActivityTaskUtil.bringAppTaskToFront reports for this activity name,
        // with no setup step and the current app's package.
        return checkAndLaunch(context, activity, null, new CurrentAppInfo(context).getPackageName());
    }

    public static void showViolationLock(Context context) {
        Logger.debug("Show DeviceViolationLockActivity");
        Intent intent = new Intent(context, DeviceViolationLockActivity.class);
        // NEW_TASK is required because the context may be a service or the application. Starting
        // an activity from a non-Activity context without it throws on Android.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showSimCardChange(Context context) {
        Logger.debug("Show SimCardChangeActivity");
        Intent intent = new Intent(context, SimCardChangeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startForceCommand(Context context, SetupStep step) {
        startForceCommandWithMode(context, step, new CurrentAppInfo(context));
    }

    /**
     * The first check returns before anything is recorded or launched. So while lost mode is on
     * and the keyguard is locked, the setup step in AppStatus also stays unchanged.
     */
    public static void startForceCommandWithMode(Context context, SetupStep step, CurrentAppInfo currentApp) {
        // nothing is shown while lost mode is enabled and active
        if(PrefsHelper.getBoolean(context, "enable_lost_mode", false) && DeviceUtils.isKeyguardLocked(context)) {
            return;
        }
        if (DeviceCapabilities.canBringTaskToFront()) {
            int setupStep = step.ordinal();
            // The previous step is read before setSetupStep overwrites it, so the comparison below
            // uses the old value. Example: stored NONE, request REQUIRED_SETTINGS: try to bring
            // the task forward. Stored X, request a different Y: skip straight to a new intent. In
            // both cases Y is now recorded.
            int appSetupStep = SynerenApplication.AppStatus.getSetupStep();
            SynerenApplication.AppStatus.setSetupStep(step.ordinal());
            if (appSetupStep == SetupStep.NONE.ordinal() || setupStep == appSetupStep) {
                // A true result means an existing task was brought to the front, so no second
                // ForceCommand screen is started.
                if (checkAndLaunch(context, ForceCommandActivity.class.getName(), step, currentApp.getPackageName())) {
                    return;
                }
            }
        }
        // Reached when bring-to-front is unsupported, when the step changed, or when
        // checkAndLaunch returned false.
        context.startActivity(createForceCommandIntent(context, step));
    }

    public static void startInput(Activity activity){
        // Started without NEW_TASK, so this needs a real Activity rather than any Context.
        activity.startActivity(new Intent(activity, InputActivity.class));
    }

    public static void showInformation(Context context){
        Intent intent = new Intent(context, InformationActivity.class);
        // CLEAR_TOP with NEW_TASK brings an existing InformationActivity forward and removes
        // activities stacked above it, rather than piling up another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startLockTaskIfPermitted(Activity act) {
        try {
            // If lock task is already permitted, start it only when the device is not locked yet,
            // so a repeated call only logs.
            if (DeviceOwnerUtil.isLockTaskPermitted2(act)) {
                if (!isInLockTaskMode(act)) {
                    Logger.debug("startLockTask. activity : " + act.getComponentName());
                    act.startLockTask();
                } else {
                    Logger.debug("activity is already LockTask. activity : " + act.getComponentName());
                }
            } else {
                // Otherwise this package is first added to the allowed lock task packages.
                // startLockTask runs only if that call reports success.
                if(DeviceOwnerUtil.setLockTaskPackages2(act, new String[]{act.getPackageName()})) {
                    Logger.debug("package is not permitted. setLockTaskPackages and startLockTask. activity : " + act.getComponentName());
                    act.startLockTask();
                }
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    public static boolean hasRunningTasks(Context context) {
        // getAppTasks lists only tasks owned by this app, so other apps' tasks never count.
        int count = SynerenApplication.AppStatus.getActivityManager(context).getAppTasks().size();
        return count > 0;
    }

    /**
     * Leaves lock task mode so that a screen of another app (Settings, account setup) can open.
     */
    public static void prepareExternalLaunch(Activity act) {
        stopLockTaskIfActive(act);
    }

    /**
     * Returns to this app's main screen. A device or profile owner whose required settings are
     * done goes on to registration instead, since the main screen would show the setup intro
     * again; the setup steps are its only callers.
     */
    public static void startHome(Activity act) {
        // A null activity is ignored, so callers need no null check of their own.
        if (act == null) {
            return;
        }
        if (RequiredSettingsChecker.isSetupRequired(act)) {
            startInput(act);
        } else {
            showInformation(act);
        }
    }

    public static void stopLockTaskIfActive(Activity act) {
        try {
            // Stops lock task only when the LOCKED state is reported. Exceptions are logged and
            // swallowed, as in startLockTaskIfPermitted.
            if (isInLockTaskMode(act)) {
                Logger.debug("stopLockTask. activity : " + act.getComponentName());
                act.stopLockTask();
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

    }

    public static Intent createAppDetailsIntent(String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI points the settings screen at one app. The other per-app factories
        // below use the same scheme.
        intent.setData(Uri.parse("package:" + packageName));
        return intent;
    }

    public static Intent createForceCommandIntent(Context context, SetupStep step) {
        Intent intent = new Intent(context, ForceCommandActivity.LOG.getType());
        // REQUIRED_SETTINGS keeps its screen in the back stack. Every other step adds NO_HISTORY,
        // so that screen is dropped once the user leaves it.
        if (step == SetupStep.REQUIRED_SETTINGS) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The receiving activity gets the step as its ordinal under "ShowMessageAlert". Reordering
        // SetupStep constants changes the numbers sent.
        intent.putExtra("ShowMessageAlert", step.ordinal());
        return intent;
    }

    public static Intent createInstallApkIntent(Context context, String apkPath) {
        Intent intent = new Intent();
        if (DeviceCapabilities.usesFileProviderForInstall()) {
            intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
            File file = new File(apkPath);
            // FileProvider.getUriForFile throws IllegalArgumentException when no provider is
            // declared for this package-name-plus ".fileprovider" authority, or when the file lies
            // outside its configured paths.
            Uri uri = FileProvider.getUriForFile(
                    context,
                    context.getPackageName() + ".fileprovider",
                    file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // The read grant lets the installer open the content URI, which it otherwise could not
            // read.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        return intent;
    }

    public static Intent createAllFilesAccessIntent(String packageName) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        intent.setData(Uri.parse("package:" + packageName));
        return intent;
    }

    public static Intent createOverlayPermissionIntent(String packageName) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + packageName));
        return intent;
    }


    public static Intent createUninstallIntent(String packageName){
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + packageName));
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    public static Intent createWriteSettingsIntent(String packageName) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + packageName));
        return intent;
    }

    public static Intent createAccessibilitySettingsIntent() {
        return new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
    }

    public static AlertDialog.Builder createAlertDialogBuilder(Context context) {
        // Every dialog built here uses the app's SynerenDialog theme.
        return new AlertDialog.Builder(context, R.style.SynerenDialog);
    }

    public static Intent createManageDefaultAppsIntent() {
        return new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS);
    }

    public static Intent createUsageAccessIntent() {
        return new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
    }

    /**
     * The system dialog that asks to make this app the call redirection app. Null below Q,
     * where the role does not exist.
     */
    @Nullable
    public static Intent createCallRedirectionIntent() {
        if (!DeviceCapabilities.isAtLeastQ()) {
            return null;
        }
        // Uses the application context rather than a caller's context.
        RoleManager roleManager = SynerenApplication.AppStatus.getAppContext().getSystemService(RoleManager.class);
        // A missing role service also gives null, not only an old platform.
        if (roleManager == null) {
            return null;
        }
        return roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_REDIRECTION);
    }

    public static String getForegroundProcessName(Context context){
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
        if (pids == null) {
            return "";
        }
        // From Android S, the first process with foreground importance is returned without looking
        // at its flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            for (ActivityManager.RunningAppProcessInfo pid : pids) {
                if (ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == pid.importance)  {
                    return pid.processName;
                }
            }
        } else {
            // only foreground processes that host activities count, checked via the hidden flags field
            int f = (int) FieldAccessor.getStaticField(ActivityManager.RunningAppProcessInfo.class, "FLAG_HAS_ACTIVITIES");
            for (ActivityManager.RunningAppProcessInfo pid : pids) {
                if (ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == pid.importance)  {
                    try {
                        FieldAccessor ret = new FieldAccessor(pid);
                        int fg = (int) ret.getField("flags");
                        // The process is returned only when its flags field has the
                        // FLAG_HAS_ACTIVITIES bit set. A foreground process without activities is
                        // skipped.
                        if ((fg & f) != 0) {
                            return pid.processName;
                        }
                    } catch (Exception e) {
                        Logger.warn("Reflection error. " + e);
                    }
                }
            }
        }
        // An empty string, never null, means no foreground process was found or the process list
        // was null.
        return "";
    }

    @Nullable
    public static ComponentName getForegroundComponent(Context context) {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // The window is 10000 ms, the ten seconds before now.
        long threshold = now - 10000L;
        UsageEvents events = null;
        try {
            events = usm.queryEvents(threshold, now);
        } catch (Exception e) {
            Logger.error("UsageStatsManager", e.getMessage());
        }
        if (events != null) {
            ComponentName foreground = null;
            while (events != null && events.hasNextEvent()) {
                UsageEvents.Event event = new UsageEvents.Event();
                events.getNextEvent(event);
                // Each MOVE_TO_FOREGROUND event with both names present overwrites the last one,
                // so the last such event read wins. Example: app A at eight seconds ago and B at
                // two seconds ago gives B.
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    String packageName = event.getPackageName();
                    String classNmae = event.getClassName();
                    if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(classNmae)) {
                        continue;
                    }
                    foreground = new ComponentName(packageName, classNmae);
                }
            }
            // Null when the window has no usable MOVE_TO_FOREGROUND event, as well as when the
            // query failed.
            return foreground;
        } else {
            return null;
        }
    }


    @Nullable
    public static ActivityManager.RunningTaskInfo getTopRunningTask(Context context) {
        // Asking for at most one task returns only the top one.
        List<ActivityManager.RunningTaskInfo> tasks = SynerenApplication.AppStatus.getActivityManager(context).getRunningTasks(1);
        if (tasks != null && tasks.size() > 0) {
            return tasks.get(0);
        }
        return null;
    }

    public static String getTopActivityClassName(Context context) {
        List<ActivityManager.RunningTaskInfo> tasks = SynerenApplication.AppStatus.getActivityManager(context).getRunningTasks(1);
        // "unknown" is returned when there are no tasks or the top activity is null, so callers
        // never get null.
        String topActivity = "unknown";
        if (tasks == null || tasks.isEmpty()) {
            return topActivity;
        }

        ActivityManager.RunningTaskInfo taskInfo = tasks.get(0);
        if (taskInfo != null && taskInfo.topActivity != null) {
            topActivity = taskInfo.topActivity.getClassName();
        }

        return topActivity;
    }

    public static int getTopTaskId(Context context) {
        ActivityManager.RunningTaskInfo taskInfo = getTopRunningTask(context);
        // -1 stands for "no task".
        return taskInfo != null ? taskInfo.id : -1;
    }

    @Nullable
    public static UsageEvents queryUsageEvents(Context context, long startTime, long endTime){
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        UsageEvents events = null;
        try {
            // A failing query is logged and null is returned, so callers must handle null.
            events = usm.queryEvents(startTime, endTime);
        } catch (Exception e) {
            Logger.error("UsageStatsManager", e.getMessage());
        }
        return events;
    }

    /**
     * Both conditions must hold. Setup completion is checked first, so device admin is not queried
     * while setup is unfinished.
     */
    public static boolean isDeviceReady(Context context) {
        if (!AppUtil.isSetupComplete(context)) {
            return false;
        }

        if (!AppUtil.isDeviceAdminActive(context)) {
            return false;
        }

        return true;
    }

    public static boolean isActivityAllowedForProvisioning(Context context, String activity) {
        if (TextUtils.isEmpty(activity)) return false;

        boolean isAllowed = false;
        // Package installer and uninstaller screens, the Play consent dialog and the app chooser
        // pass, alongside the ForceCommand rule.
        if (isInstallerActivity(activity)
                || (!activity.equals(ForceCommandActivity.LOG.getType().getName())
                && new CurrentAppInfo(context).isPackageAllowed(ForceCommandActivity.deviceState, ForceCommandActivity.class.getName()))) {
            isAllowed = true;
        }

        if (!isAllowed) {
            isAllowed = isDeviceViolationOrAdminActivity(activity);
        }
        return isAllowed;
     }

    public static boolean isCertActivityAllowed(Context context, String activity){
        if (TextUtils.isEmpty(activity)) return false;
        boolean isAllowed = false;
        // Certificate install, credential storage and security screens pass during certificate
        // setup. Anything else gets the general isAllowedActivity check next.
        if (activity.equals("com.syneren.android.mdm.activity.CertificateInstallConfirmActivity")
                || activity.equals("com.android.certinstaller.CertInstaller")
                || activity.equals("com.android.settings.CredentialStorage")
                || activity.equals("com.android.settings.LockScreen")
                || activity.equals("com.android.settings.SecuritySettings")
                || (!activity.equals(ForceCommandActivity.LOG.getType().getName())
                && new CurrentAppInfo(context).isPackageAllowed(ForceCommandActivity.deviceState, ForceCommandActivity.class.getName()))) {
            isAllowed = true;
        }

        if (!isAllowed) {
            isAllowed = isAllowedActivity(context, activity);
        }

        if (!isAllowed) {
            isAllowed = isDeviceViolationOrAdminActivity(activity);
        }
        return isAllowed;
    }
    public static boolean isInstallerActivity(String activity) {
        if (TextUtils.isEmpty(activity)) return false;
        // The Play per-source install consent dialog is allowed along with the platform installer
        // screens.
        if(activity.equals("com.google.android.finsky.verifier.impl.PerSourceInstallationConsentDialog")) return true;
        return activity.equals("com.syneren.android.mdm.activity.MmsAppConfirmActivity")
                || activity.equals("com.android.packageinstaller.PackageInstallerActivity")
                || activity.equals("com.android.packageinstaller.InstallAppProgress")
                || activity.equals("com.android.internal.app.ResolverActivity")
                || activity.equals("com.android.packageinstaller.UninstallerActivity");
    }

    /**
     * Every caller in this class rejects empty names first. A null name here would throw
     * NullPointerException.
     */
    public static boolean isDeviceViolationOrAdminActivity(String activity) {
        return activity.equals("com.syneren.android.mdm.activity.DeviceViolationLockActivity")
                || activity.equals("com.android.settings.DeviceAdminSettings");
    }

    public static boolean checkAndLaunch(Context context, String activity, SetupStep step, String currentAppPackage) {
        // Only delegates to ActivityTaskUtil.bringAppTaskToFront; a true result means an existing
        // task came to the front.
        return ActivityTaskUtil.bringAppTaskToFront(context, activity, step, currentAppPackage);
    }

    public void openAccessibilitySettings(Activity activity) {
        if (activity != null) {
            Intent intent = createAccessibilitySettingsIntent();
            activity.startActivity(intent);
            // The calling screen finishes so that returning from accessibility settings does not
            // land back on it.
            activity.finish();
        }
    }

    public void openCertificateConfirm(Activity activity){
        if(activity != null){
            Intent intent = new Intent(activity, CertificateInstallConfirmActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        }
    }

    public void openEncryptionSettings(Activity activity){
        if(activity!=null){
            Intent intent = new Intent(DevicePolicyManager.ACTION_START_ENCRYPTION);
            // SINGLE_TOP reuses the encryption screen if it is already on top, rather than
            // stacking a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        }
    }

    public void openMmsConfirm(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, MmsAppConfirmActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);

            // finish
            activity.finish();
        }
    }

    public void openSetNewPassword(Activity activity) {
        if (activity != null) {
            Intent intent = createSetNewPasswordIntent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // setFlags replaces the whole flag set, so REORDER_TO_FRONT is the flag that remains.
            // openSecuritySettings follows the same pattern.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        }
    }

    public void openSecuritySettings(Activity activity) {
        if (activity != null) {
            Intent intent = createSecuritySettingsIntent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        }
    }

    public void openMemoryCardSettings(Activity activity) {
        if (activity != null) {
            try {
                activity.startActivity(new Intent(Settings.ACTION_MEMORY_CARD_SETTINGS));
            } catch (ActivityNotFoundException e) {
                // No screen on this device handles the action.
            }
            activity.finish();
        }
    }

    public void openUnknownSourcesSettings(Activity activity) {
        if (activity != null) {
            // When the per-app unknown-sources setting exists, it opens for this package.
            // Otherwise the general security settings screen opens.
            if (DeviceCapabilities.hasUnknownAppSourcesSetting()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
            } else {
                activity.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
            }
        }
    }

    /**
     * Protected so that a subclass can supply a different password or security settings intent for
     * openSetNewPassword and openSecuritySettings.
     */
    protected Intent createSetNewPasswordIntent() {
        return new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
    }

    protected Intent createSecuritySettingsIntent() {
        return new Intent(Settings.ACTION_SECURITY_SETTINGS);
    }
}
