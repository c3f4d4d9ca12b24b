/*
 * Posts, cancels and tracks the app's user-facing notifications, each under a fixed id from
 * NotificationType. The public notify methods gather a title, message and intent, then call the
 * private showNotification on one lazily created shared instance. That method either posts through
 * NotificationHandler or cancels, depending on its isNotice flag. Whether an id is already showing
 * comes from the system's active notifications where DeviceCapabilities allows it. Otherwise it
 * comes from notificationStates, which showNotification writes and the cancel methods clear.
 * Separate helpers build foreground-service notifications and send UPDATE_INFO broadcasts.
 */
package com.syneren.android.mdm.syneren.manager;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.R;
import com.syneren.android.mdm.syneren.TaskState;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

import notification.ChannelHandler;
import notification.NotificationHandler;
import app.util.ActivityLauncher;
import app.util.AppUtil;
import app.util.DeviceCapabilities;
import app.util.PrefsHelper;
import app.util.DeviceOwnerUtil;

public class NotificationHelper {

    /**
     * Maps a boxed notification id to whether it was last recorded as showing. It is written by
     * showNotification on the fallback path, and cleared for ids removed by the cancel methods.
     */
    private HashMap notificationStates = new HashMap();

    /**
     * Holds the id of each NotificationType constant, sixteen in all, and is the list cancelAll
     * walks; an id left out here is never cancelled by cancelAll.
     */
    private static final Integer[] notificationIds = {
        NotificationType.MESSAGE.getId(),
        NotificationType.POLICY_VIOLATION.getId(),
        NotificationType.ADMIN_BLOCK.getId(),
        NotificationType.WORK_SMART_ADVANCE_INFO.getId(),
        NotificationType.WORK_SMART_MODE.getId(),
        NotificationType.WORK_SMART_USAGE.getId(),
        NotificationType.ADD_USAGE_STATS.getId(),
        NotificationType.ACTIVATE_PASSWORD_TOKEN.getId(),
        NotificationType.REMOVED_WORK_PROFILE.getId(),
        NotificationType.POLICY_VIOLATION_FOR_WORK.getId(),
        NotificationType.WORKPROFILE_DEVICE_PASSOWORD_CHANGE.getId(),
        NotificationType.WORKPROFILE_PROFILE_PASSWORD_CHANGE.getId(),
        NotificationType.WORKPROFILE_LOSTMODE.getId(),
        NotificationType.WORKPROFILE_GEOFENCE_EXIT.getId(),
        NotificationType.WORKPROFILE_GEOFENCE_LOCATION_MODE.getId(),
        NotificationType.RECEIVE_PREPARECOMPUPDATE.getId(),
    };

    /**
     * Fixed notification ids: MESSAGE is 1 and the rest run from 10 to 24. Each id is both the
     * NotificationHandler id and the notificationStates key, so changing a value changes which
     * posted notification later show and cancel calls find.
     */
    public enum NotificationType {
        MESSAGE(1),
        POLICY_VIOLATION(10),
        ADMIN_BLOCK(11),
        WORK_SMART_ADVANCE_INFO(12),
        WORK_SMART_MODE(13),
        WORK_SMART_USAGE(14),
        ADD_USAGE_STATS(15),
        ACTIVATE_PASSWORD_TOKEN(16),
        REMOVED_WORK_PROFILE(17),
        POLICY_VIOLATION_FOR_WORK(18),
        WORKPROFILE_DEVICE_PASSOWORD_CHANGE(19),
        WORKPROFILE_PROFILE_PASSWORD_CHANGE(20),
        WORKPROFILE_LOSTMODE(21),
        WORKPROFILE_GEOFENCE_EXIT(22),
        WORKPROFILE_GEOFENCE_LOCATION_MODE(23),
        RECEIVE_PREPARECOMPUPDATE(24);

        private int id;

        NotificationType(int id) {
            this.id = id;
        }

        /**
         * Private, yet reachable from the enclosing class, which reads every id through it.
         */
        private int getId() {
            return id;
        }
    }

    /**
     * Created on first use and never replaced, so every static method works on the same instance
     * and the same notificationStates map.
     */
    private static NotificationHelper instance;

    private NotificationHelper() {
        // empty.
    }

    private static NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    /**
     * Reads the hidden OP_POST_NOTIFICATION constant by reflection and calls checkOpNoThrow(op,
     * uid, pkg). On any exception the result comes from NotificationManagerCompat instead.
     */
    public static boolean canPostNotifications(Context context) {
        AppOpsManager nm = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        // The app's own uid and package name identify which app the notification op is checked
        // for.
        int uid = appInfo.uid;

        boolean canPost = false;
        try {
            // The op constant and checkOpNoThrow are looked up by name; any lookup, access, cast
            // or invoke failure lands in the catch below.
            Class appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", new Class[] {
                    int.class, int.class, String.class
            });
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            int value = (int) opPostNotificationValue.get(Integer.class);
            int result = (int) checkOpNoThrowMethod.invoke(nm, value, uid, pkg);
            // Only MODE_ALLOWED counts as permitted; any other mode returned by the check gives
            // false.
            canPost = (result == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            // When reflection fails, the notifications-enabled setting reported by
            // NotificationManagerCompat decides instead.
            canPost = NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
        return canPost;
    }

    /**
     * Show notification.
     * @param context  context
     * @param id  id
     * @param importance importance of notification channel
     * @param isNotice  If show is true, then show notification. If show is false, then notification cancel.
     * @param title title of notification
     * @param message message of notification
     * @param subtext sub text
     * @param intent  intent
     * @param threadName  name of the thread that re-posts the notification.
     * @param isPriorityHigh If true, then notification priority is high.
     */
    private boolean showNotification(Context context, final int id, final NotificationHandler.Importance importance,
                                     boolean isNotice, final String title, final String message,
                                     final String subtext,
                                     final Intent intent, final String threadName,
                                     final boolean isPriorityHigh) {

        // Starts from the last recorded state for this id, or false when none is stored. Entries
        // are added only at the end of this method and only on devices that cannot list active
        // notifications, so on other devices this always starts false.
        boolean isNotificationSetting =
                notificationStates.containsKey(id) ? (boolean) notificationStates.get(id) : false;

        if (isNotice) {
            // A blocked app posts nothing and returns false without changing the recorded state.
            if (!canPostNotifications(context)) {
                return false;
            }
            // An id already showing is not posted again and the call returns false. On devices
            // that list active notifications, MESSAGE never reads as active, so a message notice
            // is posted on every call there.
            if (isNotificationActive(context, id)) {
                return false;
            }

            // WARNING posts directly. IMPORTANT_NOTICES and MESSAGE use showImportant when
            // channels are supported. Any other importance returns false, with nothing posted and
            // no state recorded.
            switch (importance) {
            case WARNING:
                NotificationHandler.getInstance(context).show(
                                id, importance, title, message, subtext, isPriorityHigh, intent);
                break;
            case IMPORTANT_NOTICES:
                // fall through.
            case MESSAGE:
                if (DeviceCapabilities.supportsNotificationChannels()) {
                    NotificationHandler.getInstance(context).showImportant(
                            id, importance, title, message, subtext, isPriorityHigh, intent);
                } else {
                    // Show now, then cancel and re-post the notification after about 5 seconds.
                    NotificationHandler.getInstance(context).show(id, importance, title, message, subtext, isPriorityHigh, intent);
                    // Each pre-channel post of this kind starts its own HandlerThread named by
                    // threadName, which runs one delayed task.
                    final HandlerThread ht = new HandlerThread(threadName);
                    ht.start();
                    final Handler handler = new Handler(ht.getLooper());
                    final Runnable delayed = new Runnable() {
                        @Override
                        public void run() {
                            // The task checks the captured context, then cancels the first post
                            // and posts the same content again through showImportant.
                            if (context != null) {
                                NotificationHandler.getInstance(context).cancel(id);
                                NotificationHandler.getInstance(context).showImportant(id,
                                        importance, title, message, subtext, isPriorityHigh, intent);
                            }
                            // Quitting after the single run ends the thread, so each call's thread
                            // lives only until its re-post.
                            ht.quit();
                        }
                    };
                    // The delay is 5000 ms. The first post is already visible, and the method
                    // returns true without waiting for the re-post.
                    handler.postDelayed(delayed, 5000);

                }
                break;
            default:
                return false;
            }

            // Reached only after a post was made, so the result is true for every handled
            // importance.
            isNotificationSetting = true;
        } else {
            // Cancels only when the id reads as active; otherwise nothing is cancelled and the
            // earlier recorded value is returned unchanged.
            if (isNotificationActive(context, id)) {
                NotificationHandler.getInstance(context).cancel(id);
                isNotificationSetting = false;
            }
        }

        // State is recorded only where isNotificationActive falls back to this map. Example: on
        // such a device, posting POLICY_VIOLATION stores 10 -> true; a later call for id 10 with
        // isNotice false finds it active, cancels it and stores 10 -> false.
        if (!DeviceCapabilities.supportsActiveNotifications()) {
            this.notificationStates.put(id, isNotificationSetting);
        }

        return isNotificationSetting;
    }

    public static boolean isNotificationActive(Context context, int id) {
        if (DeviceCapabilities.supportsActiveNotifications()) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Asks the system for the notifications this app has posted and matches them by id.
            StatusBarNotification [] ns = notificationManager.getActiveNotifications();
            for (StatusBarNotification n: ns) {
                // The MESSAGE id is excluded. For example id 10, if posted, returns true here,
                // while id 1 never matches and the method falls through to false.
                if (n.getId() == id && id != NotificationType.MESSAGE.getId()) {
                    return true;
                }
            }
            return false;
        } else {
            // Fallback when active notifications cannot be listed. It only reflects what
            // showNotification recorded. cancelAll and the cancel* methods remove the ids they
            // cancel from this map, so a notification dismissed by the user can still read as
            // active here.
            return (getInstance().notificationStates.containsKey(id)
                    && (boolean) getInstance().notificationStates.get(id));
        }
    }

    /**
     * Cancels every listed id whether or not it is showing, then empties the recorded states so
     * the fallback path reads every id as inactive.
     */
    public static void cancelAll(Context context) {
        NotificationHandler notificationHandler = NotificationHandler.getInstance(context);
        for (Integer notificationId : notificationIds) {
            notificationHandler.cancel(notificationId);
        }
        getInstance().notificationStates.clear();
    }

    /**
     * Builds a notification with only a small icon and a resource title. On channel-capable
     * devices its channel is created first.
     */
    public static Notification  createSyncNotification(Context context) {
        NotificationCompat.Builder builder = null;
        if (DeviceCapabilities.supportsNotificationChannels()) {
            ChannelHandler channelHandler = ChannelHandler.getInstance(context);
            ChannelHandler.ChannelId channelId = ChannelHandler.ChannelId.SYNEREN_CHANNEL_ID_FOR_FOREGROUND_INTENT_SERVICE;
            channelHandler.createChannel(channelId);
            // The ChannelId constant's name() string is used as the channel id.
            builder = new NotificationCompat.Builder(context, channelId.name());
        } else {
            // Devices without channel support use the builder constructor that takes no channel
            // id.
            builder = new NotificationCompat.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.ic_dialog_info);
        builder.setContentTitle(context.getString(R.string.notify_sync_data_message));
        return builder.build();
    }

    /**
     * Built the same way as createSyncNotification, with a different channel constant, icon and
     * title string.
     */
    public static Notification  createForegroundNotification(Context context) {
        NotificationCompat.Builder builder = null;
        if (DeviceCapabilities.supportsNotificationChannels()) {
            ChannelHandler channelHandler = ChannelHandler.getInstance(context);
            ChannelHandler.ChannelId channelId = ChannelHandler.ChannelId.SYNEREN_CHANNEL_ID_FOR_FOREGROUND_SERVICE;
            channelHandler.createChannel(channelId);
            builder = new NotificationCompat.Builder(context, channelId.name());
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.ic_secure);
        builder.setContentTitle(context.getString(R.string.notify_managed_message));
        return builder.build();
    }

    /**
     * Always posts (isNotice true) under the MESSAGE id with resource title and text and no
     * subtext; the result is discarded.
     */
    public static void notifyMessage(final Context context,
                                     final Intent intent) {
        String title = context.getString(R.string.notify_receive_tiker_message);
        String message = context.getString(R.string.notify_receive_message);
        getInstance().showNotification( context,
                NotificationType.MESSAGE.getId(),
                NotificationHandler.Importance.MESSAGE,
                true,
                title,
                message,
                "",
                intent,
                "notifyMessage",
                false
        );
    }

    /**
     * Uses the same id, importance and thread name as notifyMessage, but the caller supplies the
     * title.
     */
    public static void notifyWorkAccountMessage(final Context context,
                                     final Intent intent, String title) {
        String message = context.getString(R.string.notify_message_work_account_setting);
        getInstance().showNotification( context,
                NotificationType.MESSAGE.getId(),
                NotificationHandler.Importance.MESSAGE,
                true,
                title,
                message,
                "",
                intent,
                "notifyMessage",
                false
        );
    }

    /**
     * Posts at high priority with no intent. The result is true only when a post went ahead, and
     * false when blocked or already showing.
     */
    public static boolean notifyReceivePrepareCompUpdate(final Context context) {
        String title = context.getString(R.string.notification_title_receive_preparecompupdate);
        String message = context.getString(R.string.notification_text_receive_preparecompupdate);
        return getInstance().showNotification(  context,
                NotificationType.RECEIVE_PREPARECOMPUPDATE.getId(),
                NotificationHandler.Importance.IMPORTANT_NOTICES,
                true,
                title,
                message,
                "",
                null,
                "notifyReceivePrepareCompUpdate",
                true
        );
    }

    /**
     * WARNING importance posts directly, so this notice never takes the delayed re-post path.
     */
    public static void notifyRemovedWorkProfile(final Context context, final Intent intent) {
        String title = context.getString(R.string.notify_removed_work_profile_notification_title);
        String message = context.getString(R.string.notify_removed_work_profile_notification_text);

        getInstance().showNotification( context,
                NotificationType.REMOVED_WORK_PROFILE.getId(),
                NotificationHandler.Importance.WARNING,
                true,
                title,
                message,
                "",
                intent,
                "notifyRemovedWorkProfile",
                false
        );
    }

    /**
     * Both broadcasts use the same UPDATE_INFO action, so receivers tell them apart by which extra
     * key is present.
     */
    public static void sendMmsInfoUpdate(Context context) {
        Intent intent = new Intent("com.syneren.android.mdm.UPDATE_INFO");
        intent.putExtra("MmsInfoUpdateNotifications", true);
        context.sendBroadcast(intent);
    }

    /**
     * Carries the given task state itself as the extra value.
     */
    public static void sendUpdateNotifyMessage(Context context, TaskState synerenTaskState) {
        Intent intent = new Intent("com.syneren.android.mdm.UPDATE_INFO");
        intent.putExtra("UpdateNotifyMessage", synerenTaskState);
        context.sendBroadcast(intent);
    }

    /**
     * status chooses between posting and cancelling the profile password change id; callers
     * provide all the text and the intent.
     */
    public static boolean notifyWorkPasswordChange(final Context context,
                                         final boolean status,
                                         final Intent intent,
                                         final String title,
                                         final String message,
                                         final String subtext) {

        return getInstance().showNotification( context,
                NotificationType.WORKPROFILE_PROFILE_PASSWORD_CHANGE.getId(),
                NotificationHandler.Importance.WARNING,
                status,
                title,
                message,
                subtext,
                intent,
                "notifyWorkPasswordChangeMessage",
                false
        );
    }

    public static boolean notifyPolicyViolationForWork(final Context context,
                                         final boolean status,
                                         final Intent intent,
                                         final String title,
                                         final String message,
                                         final String subtext) {
        // Outside a managed profile nothing is posted or cancelled, even when status is false, and
        // the result is false.
        if (!DeviceOwnerUtil.isManagedProfile(context)) {
            return false;
        }
        return getInstance().showNotification( context,
                NotificationType.POLICY_VIOLATION_FOR_WORK.getId(),
                NotificationHandler.Importance.WARNING,
                status,
                title,
                message,
                subtext,
                intent,
                "notifyPolicyViolationMessage",
                false
        );
    }

    /**
     * Posts at high priority with no intent; cancelWorkProfileGeofenceExit removes it and its
     * recorded state.
     */
    public static boolean notifyWorkProfileGeofenceExit(final Context context) {
        String title = context.getString(R.string.notification_title_workprofile_geofence_exit);
        String message = context.getString(R.string.notification_text_workprofile_geofence_exit);
        return getInstance().showNotification(  context,
                NotificationType.WORKPROFILE_GEOFENCE_EXIT.getId(),
                NotificationHandler.Importance.IMPORTANT_NOTICES,
                true,
                title,
                message,
                "",
                null,
                "notifyWorkProfileGeoFenceExit",
                true
        );
    }

    /**
     * Follows the geofence exit pattern, but under its own id, 23, with location mode text.
     */
    public static boolean notifyWorkProfileGeofenceLocationMode(final Context context) {
        String title = context.getString(R.string.notification_title_workprofile_location_mode);
        String message = context.getString(R.string.notification_text_workprofile_location_mode);
        return getInstance().showNotification(  context,
                NotificationType.WORKPROFILE_GEOFENCE_LOCATION_MODE.getId(),
                NotificationHandler.Importance.IMPORTANT_NOTICES,
                true,
                title,
                message,
                "",
                null,
                "notifyWorkProfileGeoFenceExit",
                true
        );
    }

    /**
     * Whether to post or cancel comes from the enable_lost_mode preference, which defaults to
     * false, so an unset preference cancels any showing notice. The stored phone number becomes
     * the title and the stored message the text, each empty when unset.
     */
    public static boolean notifyWorkProfileLostMode(final Context context) {
        boolean enableLostMode = PrefsHelper.getBoolean(context, "enable_lost_mode", false);
        String title = PrefsHelper.getString(context, "lost_mode_phone_number", "");
        String message = PrefsHelper.getString(context, "lost_mode_message", "");
        return getInstance().showNotification(  context,
                NotificationType.WORKPROFILE_LOSTMODE.getId(),
                NotificationHandler.Importance.IMPORTANT_NOTICES,
                enableLostMode,
                title,
                message,
                "",
                null,
                "notifyWorkProfileLostMode",
                true
        );
    }

    /**
     * Same shape as notifyWorkPasswordChange, but under the device password change id, 19.
     */
    public static boolean notifyDevicePasswordChange(final Context context, final boolean status, final Intent intent, final String title, final String message, final String subtext) {
        return getInstance().showNotification( context,
                NotificationType.WORKPROFILE_DEVICE_PASSOWORD_CHANGE.getId(),
                NotificationHandler.Importance.WARNING,
                status,
                title,
                message,
                subtext,
                intent,
                "notifyDevicePasswordChangeMessage",
                false
        );
    }

    /**
     * Chooses text and intent from three cases and always posts at MESSAGE importance. With an
     * admin-block intent and overlay permission, passcode text is used. With an intent but no
     * permission, the overlay-permission intent replaces it. With no intent, an empty Intent and a
     * different title are used.
     */
    public static void notifyAdminBlock(final Context context, final boolean canDrawOverlays) {

        Intent intent = AppUtil.getAdminBlockIntent(context);
        String message = "";
        String title = "";
        String subtext = "";
        if (intent != null) {
            if (canDrawOverlays) {
                message = context.getString(R.string.admin_block_passcode_notification_message_text);
                subtext = context.getString(R.string.admin_block_notification_message_sub);
            } else {
                message = context.getString(R.string.admin_block_notification_message_candraw);
                subtext = context.getString(R.string.admin_block_notification_message_sub);
                // The replacement intent is built for the package name from
                // SynerenApplication.AppStatus rather than from the context.
                intent = ActivityLauncher.createOverlayPermissionIntent(SynerenApplication.AppStatus.getPackageName2());
            }
            title = context.getString(R.string.afw_policy_violation_notification_sub);
        } else {
            intent = new Intent();
            message = context.getString(R.string.admin_block_notification_message_text);
            title = context.getString(R.string.admin_block_passcode_notification_message_title);
            subtext = "";
        }
        // The thread name is empty; it is used only if the pre-channel re-post path runs.
        getInstance().showNotification( context,
                NotificationType.ADMIN_BLOCK.getId(),
                NotificationHandler.Importance.MESSAGE,
                true,
                title,
                message,
                subtext,
                intent,
                "",
                false
        );
    }

    /**
     * Posts or cancels at WARNING importance under id 10. Unlike notifyPolicyViolationForWork,
     * there is no managed-profile check.
     */
    public static boolean notifyPolicyViolation(final Context context,
                                         final boolean status,
                                         final Intent intent,
                                         final String title,
                                         final String message,
                                         final String subtext) {
        return getInstance().showNotification( context,
                NotificationType.POLICY_VIOLATION.getId(),
                NotificationHandler.Importance.WARNING,
                status,
                title,
                message,
                subtext,
                intent,
                "notifyPolicyViolationMessage",
                false
        );
    }

    /**
     * status chooses show or cancel. On devices without channels, IMPORTANT_NOTICES takes the
     * delayed re-post path.
     */
    public static void notifyWorkSmartAdvanceInfo(final Context context,
                                                  final Intent intent,
                                                  final String title,
                                                  final String message,
                                                  final boolean status) {

        getInstance().showNotification( context,
                NotificationType.WORK_SMART_ADVANCE_INFO.getId(),
                NotificationHandler.Importance.IMPORTANT_NOTICES,
                status,
                title,
                message,
                "",
                intent,
                "notifyWorkSmartAdvanceInfoMessage",
                false
        );
    }

    /**
     * isPresetWorkSmartApp decides whether the mode notice is posted or cancelled.
     */
    public static void notifyWorkSmartMode(final Context context,
                                           final boolean isPresetWorkSmartApp,
                                           final Intent intent) {

        String title = context.getString(R.string.worksmart_notification_worksmart_mode_message_title);
        String message = context.getString(R.string.worksmart_notification_worksmart_mode_message_text);

        getInstance().showNotification( context,
                NotificationType.WORK_SMART_MODE.getId(),
                NotificationHandler.Importance.IMPORTANT_NOTICES,
                isPresetWorkSmartApp,
                title,
                message,
                "",
                intent,
                "notifyWorkSmartModeMessage",
                false
        );
    }

    public static void notifyWorkSmartUsage(final Context context,
                                            final boolean isPresetWorkSmartApp,
                                            final String pakageLavelName,
                                            final Intent intent) {

        String title = context.getString(R.string.worksmart_notification_worksmart_usage_message_title);

        // The label string passed in is shown as the message text, under a fixed resource title.
        getInstance().showNotification( context,
                NotificationType.WORK_SMART_USAGE.getId(),
                NotificationHandler.Importance.IMPORTANT_NOTICES,
                isPresetWorkSmartApp,
                title,
                pakageLavelName,
                "",
                intent,
                "notifyWorkSmartUsageMessage",
                false
        );
    }

    /**
     * isPresetWorkSmartApp decides show or cancel. Unlike the other work smart notices, this one
     * carries a resource subtext.
     */
    public static void notifyAddUsageStats(final Context context,
                                           final Intent intent,
                                           final boolean isPresetWorkSmartApp) {


        String title = context.getString(R.string.afw_policy_violation_notification_title);
        String message = context.getString(R.string.update_usage_stats_notification_message);
        String subtext = context.getString(R.string.update_usage_stats_notification_sub);

        getInstance().showNotification( context,
                NotificationType.ADD_USAGE_STATS.getId(),
                NotificationHandler.Importance.IMPORTANT_NOTICES,
                isPresetWorkSmartApp,
                title,
                message,
                subtext,
                intent,
                "notifyAddUsageStatsMessage",
                false
        );
    }

    /**
     * status decides whether the token notice is posted or cancelled; cancelActivatePasswordToken
     * offers a cancel-only path.
     */
    public static void notifyActivatePasswordToken(final Context context,
                                                   final Intent intent,
                                                   final boolean status) {

        String title = context.getString(R.string.notify_activate_password_token_notification_title);
        String message = context.getString(R.string.notify_activate_password_token_notification_text);

        getInstance().showNotification( context,
                NotificationType.ACTIVATE_PASSWORD_TOKEN.getId(),
                NotificationHandler.Importance.IMPORTANT_NOTICES,
                status,
                title,
                message,
                "",
                intent,
                "notifyActivatePasswordToken",
                false
        );
    }

    /**
     * Cancels directly and removes the recorded state used on the fallback path.
     */
    public static void cancelRemovedWorkProfile(Context context) {
        // cancel notification for removed workProfile
        NotificationHandler.getInstance(context).cancel(NotificationHelper.NotificationType.REMOVED_WORK_PROFILE.getId());
        // Removing the entry makes the fallback path read this id as inactive from then on.
        getInstance().notificationStates.remove(NotificationType.REMOVED_WORK_PROFILE.getId());
    }

    public static void cancelWorkProfileGeofenceExit(Context context) {
        // cancel notification for geofence exit
        NotificationHandler.getInstance(context).cancel(NotificationHelper.NotificationType.WORKPROFILE_GEOFENCE_EXIT.getId());
        // Cancels unconditionally, like cancelRemovedWorkProfile, and drops the recorded state for
        // id 22.
        getInstance().notificationStates.remove(NotificationType.WORKPROFILE_GEOFENCE_EXIT.getId());
    }

    public static void cancelWorkProfileGeofenceLocationMode(Context context) {
        // cancel notification for geofence location mode
        NotificationHandler.getInstance(context).cancel(NotificationHelper.NotificationType.WORKPROFILE_GEOFENCE_LOCATION_MODE.getId());
        // Same as the geofence exit cancel, for id 23.
        getInstance().notificationStates.remove(NotificationType.WORKPROFILE_GEOFENCE_LOCATION_MODE.getId());
    }


    public static void cancelActivatePasswordToken(Context context) {
        // cancel notification for activate password token
        NotificationType type = NotificationType.ACTIVATE_PASSWORD_TOKEN;
        // Unlike the other cancel methods, this one cancels only when the id reads as active. On
        // the fallback path, that means showNotification recorded it as shown.
        if (isNotificationActive(context, type.getId())) {
            NotificationHandler.getInstance(context).cancel(type.getId());
            getInstance().notificationStates.remove(type.getId());
        }
    }
}
