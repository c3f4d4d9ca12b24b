/*
 * Manages this app's own task list through ActivityManager.AppTask. It can finish every task, or
 * finish the one task whose base class name contains a given name, starting HomeActivity first
 * when kiosk mode needs it. bringAppTaskToFront looks for the task whose base intent is exactly a
 * setup screen and brings it forward, closing every other non-home task it passes on the way. When
 * another screen sits on top of that setup screen, it may show a confirmation toast chosen by
 * SetupStep. Screen state, toasts and the activity manager all come from the app's AppStatus
 * helper.
 */
package app.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.R;
import com.syneren.android.mdm.activity.ForceCommandActivity;
import com.syneren.android.mdm.activity.HomeActivity;
import com.syneren.android.mdm.syneren.manager.SetupStep;

import kiosk.KioskController;
import app.prefs.Cleanup;
import reflect.FieldAccessor;

import java.util.List;

public abstract class ActivityTaskUtil {

    /**
     * タスク一覧を取得し、すべて終了する
     */
    public static void finishAllAppTasks(Context context) {
        // getAppTasks lists only this app's tasks. Each task is finished on its own, so an
        // exception on one is logged and the loop goes on with the rest.
        List<ActivityManager.AppTask> appTasks = SynerenApplication.AppStatus.getActivityManager(context).getAppTasks();
        for (ActivityManager.AppTask appTask : appTasks) {
            try {
                appTask.finishAndRemoveTask();
            } catch (Exception e) {
                Logger.error("finishAndRemoveTask error");
            }
        }
    }

    /**
     * 自アプリの起動タスクを取得し、クラス名が一致した場合は終了する
     */
    public static boolean finishTaskByClass(Context context, String className,
                                            boolean isBaseIntent, boolean isAllAppTask) {
        // On devices without app-task support, nothing is touched and false is returned.
        if (!DeviceCapabilities.supportsAppTasks()) {
            return false;
        }
        // A null result means no task matched, and the method falls through to return false.
        ActivityManager.AppTask appTask = findMatchingTask(context, className, isBaseIntent, isAllAppTask);

        if (appTask != null) {
            try {
                // Any pending toast is cancelled before the task is closed.
                SynerenApplication.AppStatus.cancelToastOnUi();
                // When the task being closed belongs to ForceCommandActivity, HomeActivity is
                // started in a new task first, but only when shouldStartHomeActivity2 says kiosk
                // mode is on and no HomeActivity task exists.
                if (className.equals(ForceCommandActivity.class.getName())) {
                    // Should start HomeActivity for kiosk mode
                    if (shouldStartHomeActivity2(context)) {
                        Logger.debug(ActivityTaskUtil.class.getSimpleName(), "finishAndRemoveTask: startHomeActivity");
                        Intent intent = new Intent(context, HomeActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is needed because the caller's context may not be
                        // an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
                // True is returned only when finishAndRemoveTask did not throw. An exception leads
                // to the false at the end.
                appTask.finishAndRemoveTask();
                return true;
            } catch (Exception e) {
                Logger.errorWithCause(ActivityTaskUtil.class.getSimpleName(), e);
                Logger.error("finishAndRemoveTask error");
            }
        }

        return false;
    }

    /**
     * 自アプリの起動タスクを取得し、クラス名が一致するAppTaskを返却する
     */
    private static ActivityManager.AppTask findAppTask(Context context, String className,
                                                       boolean isBaseIntent, boolean isAllAppTask) {
        // Returns the first task, in getAppTasks order, that meets three conditions. Its base
        // class name must contain className, its top activity must not be in
        // AppStatus.getPackageName2(), and, unless isAllAppTask is set, its top package and class
        // must equal CurrentAppInfo's. Otherwise null is returned.
        List<ActivityManager.AppTask> appTasks = SynerenApplication.AppStatus.getActivityManager(context).getAppTasks();
        for (ActivityManager.AppTask appTask : appTasks) {
            ActivityManager.RecentTaskInfo taskInfo = appTask.getTaskInfo();

            //パッケージ、クラス名
            ComponentName componentName = taskInfo.topActivity;
            // Tasks with no top activity are skipped before any name is read.
            if (componentName == null) {
                continue;
            }

            String packageName = componentName.getPackageName();
            String topClassName = componentName.getClassName();
            // isBaseIntent chooses the component of the base intent. Otherwise the base activity
            // is used. If neither is present the name stays empty and the task is skipped.
            String taskClassName = "";
            if (isBaseIntent) {
                if (taskInfo != null && taskInfo.baseIntent != null) {
                    taskClassName = taskInfo.baseIntent.getComponent().getClassName();
                }
            } else {
                if (taskInfo != null && taskInfo.baseActivity != null) {
                    taskClassName = taskInfo.baseActivity.getClassName();
                }
            }

            if (TextUtils.isEmpty(taskClassName))
                continue;
            //クラス名を含むコンポーネントの場合
            if (taskClassName.contains(className)) {
                if (packageName.equals(SynerenApplication.AppStatus.getPackageName2())) {
                    continue;
                }

                // CurrentAppInfo is built for each candidate. It is only consulted when
                // isAllAppTask is false.
                CurrentAppInfo currentAppInfo = new CurrentAppInfo(context);
                if (!isAllAppTask) {
                    if (!packageName.equals(currentAppInfo.getPackageName())
                            || !topClassName.equals(currentAppInfo.getClassName())) {
                        continue;
                    }
                }
                return appTask;
            }
        }
        return null;
    }

    /**
     * Maps a SetupStep to its toast text. Every step not listed, and the MMS cases below, give an
     * empty string.
     */
    private static String getConfirmMessage(Context context, SetupStep setupStep) {
        switch (setupStep) {
            case START_ENCRYPTION_SETTINGS:
                return context.getString(R.string.storage_encrypt_confirm_msg);
            case SET_NEW_PASSWORD_SETTINGS:
                return context.getString(R.string.update_password_confirm_msg);
            case INSTALL_CERTIFICATE:
                return context.getString(R.string.certinstall_confirm_msg);
            case INSTALL_MMS_APP:
                // For the MMS install, no text is returned when the stored notify action equals
                // the MMS_UNINSTALL ordinal, or when unknown-source installs are already allowed.
                // Only otherwise does the message ask to allow them.
                if (MmsSettingsUtils.getNotifyAction(context)
                        == Cleanup.MmsState.MMS_UNINSTALL.ordinal()) {
                    return "";
                }
                if (DeviceUtils.canInstallUnknownApps(context)) {
                    return "";
                }
                return context.getString(R.string.mms_install_confirm_with_unknownsource_msg);
            case REQUIRED_SETTINGS:
                // For required settings the text comes from RequiredSettingsChecker rather than a
                // fixed string resource.
                return RequiredSettingsChecker.getToastMessage(context);
            case RESTRICT_EXTERNAL_STORAGE:
                return context.getString(R.string.external_storage_unmount_toast);
            default:
                break;
        }
        return "";
    }
    /**
     * True means the request is handled or needs nothing: the screen is off, the target is already
     * showing, the MMS confirm screen is up, or a task with base class exactly className was
     * found. False means the task list was null or nothing matched. While scanning, each
     * non-matching task that is not HomeActivity's is finished. Tasks after a match are left alone
     * because the method returns there.
     */
    public static boolean bringAppTaskToFront(Context context, String className, SetupStep setupStep, String execPackageName) {
        List<ActivityManager.AppTask> appTasks = SynerenApplication.AppStatus.getActivityManager(context).getAppTasks();

        if (appTasks == null)
            return false;

        //スクリーンOFFの判定（スクリーンOFFの場合は実行しない）
        if (!SynerenApplication.AppStatus.getPowerManager(context).isInteractive()) {
            // With the screen off, any toast is cancelled at once and true is returned, so the
            // caller treats the request as done.
            SynerenApplication.AppStatus.cancelToastNow();
            return true;
        }

        //対象Activityが最前面にある場合は実行しない
        if (SynerenApplication.AppStatus.isActivityShowing(className)) {
            return true;
        }

        if (setupStep == SetupStep.INSTALL_MMS_APP
                && SynerenApplication.AppStatus.isActivityShowing("com.syneren.android.mdm.activity.MmsAppConfirmActivity")) {
            //MMSアプリのインストールの場合は実行しない
            return true;
        }

        for (ActivityManager.AppTask appTask : appTasks) {

            try {
                // Each task is handled inside its own try. A failure is logged and the scan moves
                // on to the next task.
                ActivityManager.RecentTaskInfo taskInfo = appTask.getTaskInfo();
                 if (taskInfo == null || taskInfo.baseIntent == null)
                    continue;

                //クラス名
                String taskClassName = taskInfo.baseIntent.getComponent().getClassName();
                String topClassName = taskInfo.topActivity.getClassName();

                //クラス名が一致する場合
                if (className.equals(taskClassName)) {
                    // The task is only moved forward after it has been inactive for more than a
                    // second (see shouldMoveToFront). The toast check below still runs either way.
                    if (shouldMoveToFront(taskInfo)) {
                        appTask.moveToFront();
                    }
                    // A toast is considered only when another activity sits on top of the target
                    // in its task. topClassName is passed so required-settings screens can be
                    // filtered.
                    if (!topClassName.equals(className)) {
                        showConfirmToast(context, setupStep, execPackageName, topClassName);
                    }
                    return true;
                    //クラス名が一致しないアプリタスクの場合
                }else {
                    //HomeActivityのタスクではない場合
                    if (!taskClassName.equals(HomeActivity.class.getName())) {
                        // HomeActivity's task is kept. Every other non-matching task is removed,
                        // so at most the home task stays besides the target.
                        appTask.finishAndRemoveTask();
                    }
                }
            } catch (Exception e) {
                Logger.error("apptask move error");
            }
        }
        return false;
    }

    /**
     * アプリタスクで対象設定画面をFrontに持ってくるかを確認
     */
    private static boolean shouldMoveToFront(ActivityManager.RecentTaskInfo taskInfo) {
        // Defaults to true. Any exception, for example the lastActiveTime field being absent or
        // not a long, leaves it true. Worked example: with lastActiveTime 10000 and now 10800,
        // 10800 > 11000 is false, so the task is not moved; at now 11500 it is moved.
        boolean shouldMoveToFront = true;

        try {
    //        リフレクション使用 ActivityManager.RecentTaskInfo に変更があった場合や省略された場合はtrue
            FieldAccessor fieldAccessor = new FieldAccessor(taskInfo);
            long lastActiveTime = (long) fieldAccessor.getField("lastActiveTime");
            long currentTime = System.currentTimeMillis();
            // 対象の最終アクティブ時刻から 1sec を超えて経過している場合のみ Front に持ってくる
            shouldMoveToFront = currentTime > (lastActiveTime + 1 * 1000);
        } catch (Exception e) {
            Logger.error("shouldMoveToFrontTask error");
        }

        return shouldMoveToFront;
    }

    /**
     * Outside kiosk mode this returns false. In kiosk mode it returns false as soon as a task's
     * base activity short class name equals HomeActivity's full class name; otherwise it returns
     * true, meaning HomeActivity should be started.
     */
    public static boolean shouldStartHomeActivity2(Context context) {
        Logger.debug(ActivityTaskUtil.class.getSimpleName(), "call shouldStartHomeActivity()");
        if (KioskController.isKioskModeEnabled(context)) {
            String mTargetActivity;
            mTargetActivity = HomeActivity.class.getName();
            Logger.debug(ActivityTaskUtil.class.getSimpleName(), "TargetActivity: " + mTargetActivity);
            // Unlike the other methods, this reads the activity manager straight from the
            // context's system service.
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();
            for (ActivityManager.AppTask appTask : appTasks) {
                ActivityManager.RecentTaskInfo taskInfo = appTask.getTaskInfo();
                ComponentName baseActivity = taskInfo.baseActivity;
                // Tasks without a base activity cannot be compared and are skipped.
                if (baseActivity == null)
                    continue;
                String activityName = baseActivity.getShortClassName();
                Logger.debug(ActivityTaskUtil.class.getSimpleName(), "AppTask: " + activityName);

                if (activityName.equals(mTargetActivity)) {
                    return false;
                }
            }
            return true;
        } else {
            Logger.debug(ActivityTaskUtil.class.getSimpleName(), "NOT KIOSK MODE");
            return false;
        }

    }

    /**
     * Shows nothing when setupStep is null, when the foreground package is the Settings app or the
     * package installer, or when the default input method's ID contains that package. For required
     * settings, the toast appears only if RequiredSettingsChecker allows the top activity, and it
     * is shown with the flag true. Certificate installs never toast. All other steps toast with
     * the flag false, possibly with empty text.
     */
    private static void showConfirmToast(Context context, SetupStep setupStep, String execPackageName, String topClassName) {
        //デフォルトの入力IMEのパッケージ名を取得する
        String defaultIme = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        //設定 packageinstaller が最前面の場合は、何も実行しない
        if (setupStep != null
                && !execPackageName.equals("com.android.settings")
                && !execPackageName.equals("com.google.android.packageinstaller")
                //入力IMEが最前面の場合も何も実行しない
                && !defaultIme.contains(execPackageName)) {
            //必須設定の場合は、必須設定に該当する場合のみ表示
            if (setupStep == SetupStep.REQUIRED_SETTINGS) {
                if (RequiredSettingsChecker.isActivityAllowed(context, topClassName)) {
                    SynerenApplication.AppStatus.showToast(getConfirmMessage(context, setupStep), true);
                }
                //証明書確認の場合は何も実行しない
            } else if (setupStep == SetupStep.INSTALL_CERTIFICATE) {
                return;
            } else {
                SynerenApplication.AppStatus.showToast(getConfirmMessage(context, setupStep), false);
            }
        }
    }

    /**
     * 自アプリの起動タスクを取得し、クラス名が一致するAppTaskを返却する
     */
    private static ActivityManager.AppTask findMatchingTask(Context context, String className,
                                                    boolean isBaseIntent, boolean isAllAppTask) {
        // Only delegates to findAppTask and returns its result unchanged.
        ActivityManager.AppTask targetTask = null;

        targetTask = findAppTask(context, className, isBaseIntent, isAllAppTask);

        return targetTask;
    }
}
