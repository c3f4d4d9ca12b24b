package app.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import app.core.PeriodicMonitoringConfig;

import com.syneren.android.mdm.R;
import com.syneren.android.mdm.syneren.manager.NotificationHelper;
import com.syneren.android.mdm.syneren.manager.SetupStep;

import policy.CommandPolling;
import policy.ExternalMediaPolicy;
import policy.ExternalStorageAction;
import policy.PolicyDispatcher;

/**
 * Alarms for the command check (CommandCheckReceiver, COMMAND_CHECK) and the periodic device-info
 * send (SynerenSendInfoReceiver, SYNEREN_SEND_INFO), and the checks that decide which forced
 * setup step the user is sent to.
 */
public abstract class PolicyScheduler {
    private static final String ACTION_COMMAND_CHECK = "com.syneren.android.mdm.COMMAND_CHECK";
    private static final String ACTION_SEND_INFO = "com.syneren.android.mdm.SYNEREN_SEND_INFO";

    private static final long MINUTE_MS = 60 * 1000L;
    private static final long DAY_MS = 24 * 60 * MINUTE_MS;
    /** Polling interval in minutes when the polling setting stores none. */
    private static final long DEFAULT_POLLING_MINUTES = 60L;

    // ---- alarms ----

    /**
     * Fires COMMAND_CHECK once after delayMs, replacing any earlier command-check alarm.
     */
    public static void scheduleCommandCheckAlarm(Context context, long delayMs) {
        setAlarm(context, ACTION_COMMAND_CHECK, delayMs);
    }

    /**
     * Fires SYNEREN_SEND_INFO once after delayMs, replacing any earlier send-info alarm.
     */
    public static void scheduleSendInfoAlarm(Context context, long delayMs) {
        setAlarm(context, ACTION_SEND_INFO, delayMs);
    }

    /**
     * Schedules the next command check: after the command-polling interval (minutes) while
     * polling is enabled, otherwise after a day, the age at which a check is due anyway.
     */
    public static void scheduleCommandCheckWithBackoff(Context context) {
        long delayMs;
        if (CommandPolling.getEnabled(context, false)) {
            long minutes = CommandPolling.getInterval(context, DEFAULT_POLLING_MINUTES);
            if (minutes <= 0) {
                minutes = DEFAULT_POLLING_MINUTES;
            }
            delayMs = minutes * MINUTE_MS;
        } else {
            delayMs = DAY_MS;
        }
        scheduleCommandCheckAlarm(context, delayMs);
    }

    /**
     * Schedules the next device-info send after the periodic monitoring interval (minutes).
     */
    public static void scheduleMonitoringAlarm(Context context) {
        long minutes = PeriodicMonitoringConfig.getLongValue(context,
                PeriodicMonitoringConfig.MonitoringKey.MONITORING);
        if (minutes <= 0) {
            minutes = DEFAULT_POLLING_MINUTES;
        }
        scheduleSendInfoAlarm(context, minutes * MINUTE_MS);
    }

    private static void setAlarm(Context context, String action, long delayMs) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + delayMs, pendingIntent);
        Logger.debug("PolicyScheduler", action + " in " + delayMs + " ms");
    }

    // ---- forced setup steps ----

    /**
     * True when the step is still needed and the screen in front (topClass) is not one the user
     * needs for that step.
     */
    public static boolean shouldRunCommand(Context context, SetupStep step, String topClass) {
        switch (step) {
            case SET_NEW_PASSWORD_SETTINGS:
                return isPasswordUpdateNeeded(context)
                        && !ActivityLauncher.isAllowedActivity(context, topClass);
            case START_ENCRYPTION_SETTINGS:
                return isStorageEncryptionEnabled(context)
                        && !DevicePolicyUtil.disableStorageEncryptionIfNeeded(context)
                        && !ActivityLauncher.isAllowedCryptKeeper(context, topClass);
            case INSTALL_CERTIFICATE:
                return hasCertificateUuid(context)
                        && !ActivityLauncher.isCertActivityAllowed(context, topClass);
            case INSTALL_MMS_APP:
                return isMmsEnabled(context)
                        && !ActivityLauncher.isActivityAllowedForProvisioning(context, topClass);
            case RESTRICT_EXTERNAL_STORAGE:
                return isExternalStorageReady(context)
                        && !isStorageSettings(topClass)
                        && !ActivityLauncher.isAllowedActivity(context, topClass);
            default:
                return false;
        }
    }

    private static boolean isStorageSettings(String topClass) {
        return "com.android.settings.Settings$StorageSettingsActivity".equals(topClass)
                || "com.android.settings.SubSettings".equals(topClass);
    }

    /**
     * The stored "notify_update_password" flag: the password must be changed.
     */
    public static boolean isPasswordUpdateNeeded(Context context) {
        return PolicyDispatcher.getPolicyBoolean(context, "notify_update_password", false);
    }

    /**
     * True when this admin is active and the current password does not meet its requirements.
     */
    public static boolean isPasswordResetRequired(Context context) {
        if (!DevicePolicyUtil.isAdminActive2(context)) {
            return false;
        }
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        try {
            return !dpm.isActivePasswordSufficient();
        } catch (SecurityException e) {
            Logger.warn("isActivePasswordSufficient: " + e.getMessage());
            return false;
        }
    }

    /**
     * The stored storage-encryption request, cleared once the storage is encrypted.
     */
    public static boolean isStorageEncryptionEnabled(Context context) {
        return PolicyDispatcher.getPolicyBoolean(context, "device_policy_storage_encryption", false);
    }

    /**
     * A certificate waits for the user's confirmation.
     */
    public static boolean hasCertificateUuid(Context context) {
        return !TextUtils.isEmpty(PrefsHelper.getString(context, "notify_cert_uuid", ""));
    }

    /**
     * An install, uninstall or upgrade of the anti-malware app is pending.
     */
    public static boolean isMmsEnabled(Context context) {
        return MmsSettingsUtils.getNotifyAction(context) != app.prefs.Cleanup.MmsState.MMS_NONE.ordinal();
    }

    /**
     * External media must be unmounted: the policy asks for the blocking screen and an SD card is
     * mounted.
     */
    public static boolean isExternalStorageReady(Context context) {
        if (!ExternalMediaPolicy.getExternalMediaEnabled(context, false)) {
            return false;
        }
        String controlType = ExternalMediaPolicy.getExternalMediaControlType(context, "");
        return ExternalStorageAction.block_screen.name().equals(controlType)
                && SdCardCleaner.hasSdCard(context);
    }

    /**
     * Shows or removes the password-policy violation notification and stores the state under
     * "is_policy_violation". When the state changes, the app state is rebuilt so that apps are
     * hidden or shown again.
     */
    public static void updatePolicyViolationNotification(Context context, boolean violated) {
        boolean previous = PrefsHelper.getBoolean(context, "is_policy_violation", false);
        PrefsHelper.putBoolean(context, "is_policy_violation", violated);

        Intent intent = ActivityLauncher.createForceCommandIntent(context, SetupStep.SET_NEW_PASSWORD_SETTINGS);
        NotificationHelper.notifyPolicyViolation(context, violated, intent,
                context.getString(R.string.afw_policy_violation_notification_title),
                context.getString(R.string.update_password_confirm_msg),
                context.getString(R.string.afw_policy_violation_notification_sub));

        if (previous != violated) {
            HomeModeManager.refreshHomeState(context);
            HomeModeManager.buildAppStateResult(context);
        }
    }
}
