/*
 * Singleton that decides on each periodic check whether the managed device is inside a permitted
 * usage window, and drives notifications and home or app-restriction refreshes from that decision.
 * Settings and schedules are fetched from a server over HTTPS, stored through WorkSmartTable, and
 * cached in fields that reload lazily from storage when null. onCheck is the main entry: it either
 * tears restrictions down once when the feature is off, or evaluates schedules and any approved
 * usage request to pick a WorkSmartState. A persisted mode integer records whether the feature is
 * on or waiting for a refresh after a failed fetch. Boolean flags remember what was last applied
 * so refreshes run only on change.
 */
package com.syneren.android.mdm.syneren;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.R;
import com.syneren.android.mdm.activity.InformationActivity;
import com.syneren.android.mdm.syneren.command.EraseDevice;
import com.syneren.android.mdm.syneren.command.RemoveDevice;
import com.syneren.android.mdm.model.WorkSmartTable;
import com.syneren.android.mdm.service.SynerenWorkSmartService;

import app.core.ApiUrls;
import app.config.LeaveRequest;
import app.config.ScheduleEntry;
import app.config.ScheduleRule;
import kiosk.KioskController;
import app.prefs.SharedPreferences2;
import app.prefs.WorkSmartSchedules;
import app.prefs.WorkSmartUsageRequests;
import app.util.AppUtil;
import app.util.PrefsHelper;
import app.util.DeviceOwnerUtil;
import app.util.DeviceSupport;
import app.util.HomeModeManager;
import app.util.Logger;
import app.util.TimeFormats;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Obtained through getInstance, so the fields below are process-wide state shared by onCheck, the
 * fetch methods and the notification helpers.
 */
public class WorkSmartManager {
    private static WorkSmartManager sInstance = null;
    /**
     * Last loaded settings; null makes getSettings reload from WorkSmartTable. A successful fetch
     * overwrites it and resetWorkSmart clears it.
     */
    private ScheduleRule mSettings;
    /**
     * Cached schedule entries; null makes getSchedules reload from WorkSmartSchedules.
     */
    private List mSchedules;
    /**
     * Cached approved usage request; null also means none is stored, so getUsageInfo rereads
     * storage on every call in that case.
     */
    private LeaveRequest mUsageInfo;
    /**
     * When true, checkDailyRefresh may start a refresh. It is set false once a daily refresh
     * starts and true again when a fetch gets 200 with a body or 204. While false, getScheduleAt
     * requests a fetch whenever no schedule covers the current time.
     */
    private boolean mRetryEnabled = true;

    private boolean mAdvanceShowed = false;

    /**
     * When true, the next enabled-mode onCheck refreshes restrictions even if availability did not
     * change. It is set after a successful fetch, after a disabled-mode teardown and by
     * setRetryFlags.
     */
    private boolean mInitialMessageNeeds = true;

    // WorkSmart無効時のアプリ制限リフレッシュを1回だけ行うためのフラグ
    private boolean mRestrictionRefreshNeeded = true;

    // 前回判定時の利用可否
    private boolean mLastWorkable = true;

    /**
     * Reads the persisted mode; a missing key yields Disabled.
     */
    private static WorkSmartMode getMode2(Context context) {
        return WorkSmartMode.getMode(PrefsHelper.getInt(context, "work_smart_mode", WorkSmartMode.Disabled.toInt()));
    }

    /**
     * The two WaitingUpdate values mark a fetch that failed with an unexpected status. They keep
     * whether the feature was on before, so isWorkSmartActive still treats WaitingUpdateEnabled as
     * active.
     */
    private enum WorkSmartMode {
        Disabled(0),
        Enabled(1),
        WaitingUpdateDisabled(2),
        WaitingUpdateEnabled(3)
        ;

        private int value = 0;

        WorkSmartMode(int value) {
            this.value = value;
        }

        /**
         * Any unrecognised stored value, for example 7, falls back to Disabled.
         */
        private static WorkSmartMode getMode(int value) {
            switch (value) {
                case 0: {
                    return Disabled;
                }
                case 1: {
                    return Enabled;
                }
                case 2: {
                    return WaitingUpdateDisabled;
                }
                case 3: {
                    return WaitingUpdateEnabled;
                }
                default: {
                    return Disabled;
                }
            }
        }

        private int toInt() {
            return value;
        }
    }

    /**
     * Chooses which of the three notifications showNotifications displays; NONE is used when the
     * feature is inactive.
     */
    public enum WorkSmartState {
        NONE,
        WORKABLE_MODE,
        LIMITED_MODE,
        USAGE_MODE,
        LIMITED_ADVANCE_MODE,
        USAGE_ADVANCE_MODE
    }

    /**
     * Created on first call and reused afterwards.
     */
    public static WorkSmartManager getInstance() {
        if (sInstance == null) {
            sInstance = new WorkSmartManager();
        }

        return sInstance;
    }

    /**
     * Returns the cached request, loading it from storage first when the cache is null.
     */
    private LeaveRequest getUsageInfo(Context context) {
        if (mUsageInfo != null) {
            return mUsageInfo;
        }

        refreshUsageInfo(context);
        return mUsageInfo;
    }

    /**
     * Synchronized on this instance, like the notification methods that read the same cache.
     */
    public synchronized void refreshUsageInfo(Context context) {
        mUsageInfo = WorkSmartUsageRequests.getRequest(context);
    }

    /**
     * Both bounds are inclusive: with start 10:00 and end 11:00, a check at exactly 11:00 still
     * counts as active.
     */
    private boolean isUsageActive(Context context, long now) {
        LeaveRequest usageInfo = getUsageInfo(context);

        return usageInfo != null &&
                usageInfo.getStartTime() <= now && usageInfo.getEndTime() >= now;
    }

    /**
     * A received remove command overrides the stored mode. WaitingUpdateEnabled counts as active
     * so a failed refresh does not lift restrictions.
     */
    public static boolean isWorkSmartActive(Context context) {
        if (RemoveDevice.isReceivedCommand(context)) {
            return false;
        }

        final WorkSmartMode mode = getMode2(context);

        return mode == WorkSmartMode.Enabled || mode == WorkSmartMode.WaitingUpdateEnabled;
    }

    public void onCheck(Context context) {
        // Nothing runs until setup is complete, the device is managed and the user is unlocked.
        if (!(boolean) SharedPreferences2.getPreference(context, "setup_complete", false)) {
            return;
        }

        if (!DeviceOwnerUtil.isDeviceManaged(context)) {
            return;
        }
        //ロック状態か判定する
        if (SynerenApplication.AppStatus.isUserLocked()) {
            return;
        }

        // The home activity is updated before branching so both the disabled and enabled paths act
        // on the current home-mode decision.
        HomeModeManager.updateHomeActivity(context, HomeModeManager.shouldEnterHomeMode(context));

        // WorkSmart設定が有効ではないとき
        if (!isWorkSmartActive(context)) {
            // NONE hides all three notifications.
            showNotifications(context, WorkSmartState.NONE, "");

            // A set or pending home mode takes precedence over the one-time restriction teardown
            // below.
            if (HomeModeManager.isHomeModeSet(context) || HomeModeManager.homeModePending) {

                HomeModeManager.updateHomeMode(context);
            } else {
                // Only one branch runs per owner type, and only once per disable, because
                // mRestrictionRefreshNeeded is cleared. Setting mInitialMessageNeeds makes the
                // next enable force a fresh refresh.
                if (DeviceOwnerUtil.isDeviceOwnerApp2(context) && mRestrictionRefreshNeeded) {
                    // HomeActivityキューリフレッシュ
                    HomeModeManager.refreshHomeState(context);

                    mRestrictionRefreshNeeded = false;
                    mInitialMessageNeeds = true;
                } else if (DeviceOwnerUtil.isPersonalProfileOnly(context) && mRestrictionRefreshNeeded) {
                    mRestrictionRefreshNeeded = false;
                    mInitialMessageNeeds = true;

                    HomeModeManager.buildAppStateResult(context);
                } else if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context) && mRestrictionRefreshNeeded) {
                    mRestrictionRefreshNeeded = false;
                    mInitialMessageNeeds = true;

                    HomeModeManager.buildAppStateResult(context);
                    HomeModeManager.restrictPersonalProfileApps(context);
                }
            }
            // WorkSmart設定が無効の場合は処理終了
            return;
        }

        // WorkSmart設定が有効の場合
        boolean removeDevice = PrefsHelper.getBoolean(context, "remove_device", false);
        boolean setupComplete = (boolean) SharedPreferences2.getPreference(context, "setup_complete", false);

        // Device removal, incomplete setup or a pending erase command disables the feature and
        // drops the caches instead of evaluating schedules.
        if (removeDevice || !setupComplete || EraseDevice.isReceivedCommand(context)) {
            resetWorkSmart(context);
            return;
        }

        // DeviceOwner対応
        if (DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
            // shouldRemindUser is true when the device is usable now. The home refresh runs only
            // on the first check or when that value flips, for example from true to false at a
            // schedule boundary. Setting mRestrictionRefreshNeeded lets a later disable tear down
            // once.
            boolean workable = shouldRemindUser(context);

            // 初回または利用可否が変わったときのみリフレッシュする
            if (mInitialMessageNeeds || workable != mLastWorkable) {
                HomeModeManager.refreshHomeState(context);
            }

            mRestrictionRefreshNeeded = true;
            mInitialMessageNeeds = false;
            mLastWorkable = workable;
        }

        // Profile-owner setups rebuild app state and restrict personal-profile apps instead of
        // refreshing the home activity, with the same change-only rule.
        if (DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            boolean workable = shouldRemindUser(context);

            if (mInitialMessageNeeds || workable != mLastWorkable) {
                HomeModeManager.buildAppStateResult(context);
                HomeModeManager.restrictPersonalProfileApps(context);
            }

            mRestrictionRefreshNeeded = true;
            mInitialMessageNeeds = false;
            mLastWorkable = workable;
        }

        // Schedule notifications are skipped while home mode is set, but updateHomeMode runs
        // either way.
        if (!HomeModeManager.isHomeModeSet(context)) {
            updateMode(context);
        }

        HomeModeManager.updateHomeMode(context);

        checkDailyRefresh(context);
    }

    /**
     * Starts from WORKABLE_MODE and lets each later rule override the earlier ones: LIMITED when
     * the covering entry is not workable, LIMITED_ADVANCE when a non-workable entry starts within
     * five minutes, USAGE when a usage request is active, and USAGE_ADVANCE when that request ends
     * within five minutes.
     */
    private void updateMode(Context context) {
        WorkSmartState mode = WorkSmartState.WORKABLE_MODE;
        String advanceAt = "";
        final long now = System.currentTimeMillis();

        List<ScheduleEntry> list = getSchedules(context);
        // If no entry covers now, this freshly built entry's isWorkable decides between workable
        // and limited.
        ScheduleEntry scheduleEntry = new ScheduleEntry();
        for (ScheduleEntry entry : list) {
            // 300000 ms is five minutes. At 9:57, a non-workable entry starting at 10:00 sets
            // advanceAt to its shortened start; the last such entry in list order wins.
            if (entry.getStartAt() > now && entry.getStartAt() < now + 300000L && !entry.isWorkable()) {
                // 無効となる時刻を表示する
                advanceAt = entry.getShortenStartAt();
            }
            // The loop does not break, so the last covering entry in list order is kept.
            if (now >= entry.getStartAt() && entry.getEndAt() >= now) {
                scheduleEntry = entry;
            }
        }

        if (!scheduleEntry.isWorkable()) {
            mode = WorkSmartState.LIMITED_MODE;
        }

        // The advance warning replaces LIMITED, and also applies while the current slot is still
        // workable.
        if (!TextUtils.isEmpty(advanceAt)) {
            mode = WorkSmartState.LIMITED_ADVANCE_MODE;
        }

        if (isUsageActive(context, now)) {
            mode = WorkSmartState.USAGE_MODE;
            LeaveRequest request = getUsageInfo(context);

            // 5分前通知
            if (request != null && request.getStartTime() < now
                    && request.getEndTime() > now && request.getEndTime() < now + 300000L) {
                mode = WorkSmartState.USAGE_ADVANCE_MODE;
                advanceAt = TimeFormats.formatClock(request.getEndTime());
            }
        }

        showNotifications(context, mode, advanceAt);
    }

    /**
     * Each case sets all three notifications explicitly, so changing state hides the others. The
     * message is only used by the advance notification.
     */
    public synchronized void showNotifications(Context context, WorkSmartState mode, String message) {
        switch (mode) {
            case WORKABLE_MODE: {
                showLimitedNotification(context, false);
                showWorkSmartNotification(context, false, message, false);
                showUsageNotification(context, false);
                break;
            }
            case LIMITED_MODE: {
                showLimitedNotification(context, true);
                showWorkSmartNotification(context, false, message,false);
                showUsageNotification(context, false);
                break;
            }
            case USAGE_MODE: {
                showLimitedNotification(context, false);
                showWorkSmartNotification(context, false, message,false);
                showUsageNotification(context, true);
                break;
            }
            case LIMITED_ADVANCE_MODE: {
                showLimitedNotification(context, false);
                showWorkSmartNotification(context, true, message,false);
                showUsageNotification(context, false);
                break;
            }
            case USAGE_ADVANCE_MODE: {
                showLimitedNotification(context, false);
                showWorkSmartNotification(context, true, message,true);
                showUsageNotification(context, false);
                break;
            }
            case NONE: {
                showLimitedNotification(context, false);
                showWorkSmartNotification(context, false, message,false);
                showUsageNotification(context, false);
                break;
            }
        }
    }

    /**
     * isUsage selects the usage-ending or the schedule-ending string pair, and message fills the
     * title's format placeholder. When show is false, empty title and text are passed with
     * show=false.
     */
    private synchronized void showWorkSmartNotification(Context context, boolean show, String message, boolean isUsage) {
        String title = "";
        String messageWorkSmart = "";
        if (show) {
            if(isUsage) {
                title = String.format(context.getString(R.string.worksmart_notification_usage_info_message_title), message);
                messageWorkSmart = context.getString(R.string.worksmart_notification_usage_info_message_text);
            } else {
                title = String.format(context.getString(R.string.worksmart_notification_advance_info_message_title), message);
                messageWorkSmart = context.getString(R.string.worksmart_notification_advance_info_message_text);
            }
        }
        Intent intent = InformationActivity.createIntent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        com.syneren.android.mdm.syneren.manager.NotificationHelper.notifyWorkSmartAdvanceInfo(context, intent, title, messageWorkSmart, show);
    }

    private synchronized void showLimitedNotification(Context context, boolean show) {
        // During a policy violation the limited notification is not requested, and no notifier
        // call is made, so any earlier limited notification is left as it was.
        if (show && HomeModeManager.isPolicyViolation(context)) {
            return;
        }

        Intent intent = InformationActivity.createIntent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        com.syneren.android.mdm.syneren.manager.NotificationHelper.notifyWorkSmartMode(context, show, intent);
    }

    private synchronized void showUsageNotification(Context context, boolean show) {
        String message = "";
        // If a usage notification is requested but no usage request is stored, it returns without
        // calling the notifier.
        if (show) {
            LeaveRequest info = getUsageInfo(context);

            if (info == null) {
                return;
            }

            message = String.format(context.getString(R.string.worksmart_notification_worksmart_usage_message_text),
                    TimeFormats.formatClock(info.getEndTime()));
        }

        Intent intent = InformationActivity.createIntent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        com.syneren.android.mdm.syneren.manager.NotificationHelper.notifyWorkSmartUsage(context, show, message, intent);
    }

    /**
     * Returns true when the feature is inactive, when the current schedule is workable, or when a
     * usage request is active; the ternary is equivalent to workable || usageActive.
     */
    public boolean shouldRemindUser(Context context) {
        if (!isWorkSmartActive(context)) {
            return true;
        }

        final long now = System.currentTimeMillis();
        boolean workable = getScheduleAt(context, now).isWorkable();
        boolean usageActive = isUsageActive(context, now);

        // 利用可能時間内か、利用申請が有効な場合
        return !workable ? usageActive : workable;
    }

    /**
     * Returns the first entry whose inclusive range covers now, otherwise a new default
     * ScheduleEntry.
     */
    private ScheduleEntry getScheduleAt(Context context, long now) {
        List<ScheduleEntry> schedules = getSchedules(context);
        ScheduleEntry scheduleEntry = new ScheduleEntry();
        for (ScheduleEntry entry : schedules) {
            if (entry.getStartAt() <= now && entry.getEndAt() >= now) {
                return entry;
            }
        }

        // Schedule情報があって更新していない場合
        if (schedules.size() > 0 && !mRetryEnabled) {
            // ネット対応なら、更新を試みる
            if (DeviceSupport.isNetworkAvailable(context)) {
                startWorkSmartService(context);
            }
        }

        return scheduleEntry;
    }

    /**
     * Stamps updatedAt with the fetch time, which restarts the 24-hour clock in checkDailyRefresh.
     */
    public synchronized boolean fetchWorkSmart(Context context) {
        return fetchWorkSmartStatus(context, true);
    }

    /**
     * Makes up to three GET attempts. Only 200 with a non-empty body or 204 returns true and stops
     * retrying. An empty 200 body, any other status and any exception each count as a failed
     * attempt. Non-success statuses switch the stored mode to a waiting state.
     */
    public synchronized boolean fetchWorkSmartStatus(Context context, boolean refreshLimited) {
        if (!DeviceOwnerUtil.isDeviceManaged(context)) {
            return false;
        }

        // キオスクモード中は取得しない
        if (KioskController.isKioskActive(context)) {
            return false;
        }

        int count = 0;
        boolean retry = true;
        boolean result = false;
        HttpsURLConnection connection = null;
        final StringBuilder sb = new StringBuilder();

        while (retry) {
            try {
                URL url = new URL(ApiUrls.getWorkSmartsUrl(context));
                connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.addRequestProperty("API_VER", "2.4.0");
                connection.addRequestProperty("APP_VER", AppUtil.getVersionName(context));
                connection.addRequestProperty("DOMAIN", (String) SharedPreferences2.getPreference(context, "domain", ""));
                connection.addRequestProperty("SYNEREN_KEY", (String) SharedPreferences2.getPreference(context, "syneren_key", ""));

                connection.connect();

                final int statusCode = connection.getResponseCode();
                switch (statusCode) {
                    case HttpsURLConnection.HTTP_OK: {
                        Logger.debug("Work Smart status code:" + statusCode);

                        String encoding = connection.getContentEncoding();
                        if (TextUtils.isEmpty(encoding)) {
                            encoding = "UTF-8";
                        }

                        try (
                            InputStream is = connection.getInputStream();
                            InputStreamReader inputStreamReader = new InputStreamReader(is, encoding);
                            BufferedReader reader = new BufferedReader(inputStreamReader)) {

                            String line;
                            while (null != (line = reader.readLine())) {
                                sb.append(line);
                            }
                        }

                        if (!TextUtils.isEmpty(sb.toString())) {
                            final String command = sb.toString();

                            if (!TextUtils.isEmpty(command)) {
                                Logger.verbose("\t" + command);

                                final JSONObject responseJson = new JSONObject(command);
                                mSettings = ScheduleRule.fromJson(responseJson);
                                // When refreshLimited is false, the updatedAt value from the
                                // response is kept as parsed.
                                if (refreshLimited) {
                                    mSettings.setUpdatedAt(System.currentTimeMillis());
                                }

                                List<ScheduleEntry> schedules = ScheduleEntry.parseSchedules(responseJson);

                                WorkSmartTable.saveWorkSmart(context, mSettings, schedules);
                                // The cache is reloaded from storage after saving, so it matches
                                // what was persisted rather than the parsed list.
                                mSchedules = WorkSmartSchedules.getSchedules(context);
                            }

                            applyMode(context, WorkSmartMode.Enabled);

                            retry = false;
                            result = true;
                            mRetryEnabled = true;
                            // Forces the next onCheck to reapply restrictions against the new
                            // schedules.
                            mInitialMessageNeeds = true;
                        } else {
                            // 空の応答は再試行する
                            Logger.error(" Ready Command is null");
                        }
                        break;
                    }
                         
                    // 204はData無しのため初期化
                    case HttpsURLConnection.HTTP_NO_CONTENT: {
                        Logger.debug("Work Smart status code:" + statusCode);

                        // A 204 reply disables the feature and clears the cached data.
                        resetWorkSmart(context);

                        retry = false;
                        result = true;
                        mRetryEnabled = true;
                        // Lets the next disabled-mode onCheck tear restrictions down once.
                        mRestrictionRefreshNeeded = true;
                        break;
                    }

                    default: {
                        Logger.error("Work Smart status code:" + statusCode);

                        // Keeps whether the feature was active: Enabled or WaitingUpdateEnabled
                        // becomes WaitingUpdateEnabled, and anything else becomes
                        // WaitingUpdateDisabled. For example, a 500 while Disabled gives
                        // WaitingUpdateDisabled. retry stays true, so the loop tries again.
                        WorkSmartMode mode = getMode2(context);

                        if (mode == WorkSmartMode.Enabled || mode == WorkSmartMode.WaitingUpdateEnabled) {
                            applyMode(context, WorkSmartMode.WaitingUpdateEnabled);
                        } else {
                            applyMode(context, WorkSmartMode.WaitingUpdateDisabled);
                        }

                        break;
                    }
                 }
             } catch (Exception e) {
                // Network or JSON errors are logged and the loop continues to the next attempt.
                Logger.errorWithCause("receiver ex", e);
             } finally {
                 if (connection != null) {
                    connection.disconnect();
                 }
            }

            count ++;
            // With three consecutive 500 replies, three requests are made, the loop stops after
            // the third and result stays false.
            if (retry && count >= 3) {
                retry = false;
                Logger.error("retry count over");
            }
        }

        return result;
    }

    /**
     * Returns true only when the stored mode is a waiting state and a service start was requested;
     * unmanaged devices and kiosk mode return false.
     */
    public boolean refreshIfWaitingUpdate(Context context) {
        if (!DeviceOwnerUtil.isDeviceManaged(context) || KioskController.isKioskActive(context)) {
            return false;
        }

        WorkSmartMode mode = getMode2(context);
        if (mode != WorkSmartMode.WaitingUpdateDisabled && mode != WorkSmartMode.WaitingUpdateEnabled) {
            return false;
        }

        startWorkSmartService(context);
        return true;
    }

    /**
     * Disabled flushes pending table operations, deletes stored usage requests and turns
     * automatic-time enforcement off. Enabled turns the automatic time zone and enforcement on and
     * sends the home-app broadcast. The waiting modes only persist and broadcast. Every mode is
     * persisted and announced through UPDATE_INFO.
     */
    private void applyMode(Context context, WorkSmartMode mode) {
        if (mode == WorkSmartMode.Disabled) {
            WorkSmartTable.applyPendingOperations(context);
            WorkSmartUsageRequests.deleteAll(context);
            DeviceOwnerUtil.setAutoTimeEnforced(context, false);
        } else if (mode == WorkSmartMode.Enabled) {
            DeviceOwnerUtil.setAutoTimeZoneEnabled(context, true);
            DeviceOwnerUtil.setAutoTimeEnforced(context, true);

            Intent intent = new Intent("com.syneren.android.mdm.HOME_APP_NOTIFICATION");
            intent.putExtra("notification_type", 11);
            context.sendBroadcast(intent);
        }

        PrefsHelper.putInt(context, "work_smart_mode", mode.toInt());

        Intent intent2 = new Intent("com.syneren.android.mdm.UPDATE_INFO");
        intent2.putExtra("UPDATE_WORKSMART_SETTINGS", true);
        context.sendBroadcast(intent2);
    }

    /**
     * Sends one POST without a body and shows a success or error toast. The body is read before
     * the status is checked. For HTTP error statuses getInputStream throws, so those cases end in
     * the catch and reach the error toast.
     */
    public synchronized boolean sendUsageRequest(Context context) {
        if (!DeviceOwnerUtil.isDeviceManaged(context)) {
            return false;
        }

        boolean result = false;
        HttpsURLConnection connection = null;
        final StringBuilder sb = new StringBuilder();

        try {
            URL url = new URL(ApiUrls.getUsageRequestsUrl(context));
            connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.addRequestProperty("API_VER", "2.4.0");
            connection.addRequestProperty("APP_VER", AppUtil.getVersionName(context));
            connection.addRequestProperty("DOMAIN", (String) SharedPreferences2.getPreference(context, "domain", ""));
            connection.addRequestProperty("SYNEREN_KEY", (String) SharedPreferences2.getPreference(context, "syneren_key", ""));

            connection.connect();

            final int statusCode = connection.getResponseCode();

            String encoding = connection.getContentEncoding();
            if (TextUtils.isEmpty(encoding)) {
                encoding = "UTF-8";
            }

            try (
                InputStream is = connection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(is, encoding);
                BufferedReader reader = new BufferedReader(inputStreamReader)) {

                String line;
                while (null != (line = reader.readLine())) {
                    sb.append(line);
                }
            }

            switch (statusCode) {
                case HttpsURLConnection.HTTP_OK: {
                    Logger.debug("Usage Requests status code:" + statusCode);

                    if (!TextUtils.isEmpty(sb.toString())) {
                        final String command = sb.toString();

                        if (!TextUtils.isEmpty(command)) {
                            Logger.verbose("\t" + command);
                        }
                    } else {
                        Logger.error(" Ready Command is null");
                    }

                    result = true;
                    SynerenApplication.AppStatus.showToast(context.getString(R.string.information_home_worksmartcard_usage_request_dialog_succes), false);
                    break;
                }

                default: {
                    Logger.error("Usage Requests status code:" + statusCode);

                    // For a non-200 status the body is parsed as JSON only for logging; a body
                    // that is not JSON throws into the catch.
                    if (!TextUtils.isEmpty(sb.toString())) {
                        final String command = sb.toString();

                        JSONObject json = new JSONObject(command);

                        Logger.verbose("\t" + json);
                    }

                    result = false;
                    break;
                }
            }
        } catch (Exception e) {
            Logger.errorWithCause("receiver ex", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Every failure path, including exceptions, ends with the error toast.
        if (!result) {
            SynerenApplication.AppStatus.showToast(context.getString(R.string.information_home_worksmartcard_usage_request_dialog_error), false);
        }

        return result;
    }

    /**
     * Setting both flags true forces a refresh on the next check, whether the feature is enabled
     * or disabled.
     */
    public void setRetryFlags(boolean retryEnabled) {
        mInitialMessageNeeds = retryEnabled;
        mRestrictionRefreshNeeded = retryEnabled;
    }

    public Intent buildUsageIntent(Context context) {
        Intent intent = new Intent(context, SynerenWorkSmartService.class);
        intent.setAction("com.syneren.android.mdm.CALL_USAGE_REQUESTS_API");

        return intent;
    }

    public Intent buildWorkSmartIntent(Context context) {
        Intent intent = new Intent(context, SynerenWorkSmartService.class);
        intent.setAction("com.syneren.android.mdm.CALL_WORK_SMART_API");

        return intent;
    }

    /**
     * Request code 0 with the CALL_WORK_SMART_API intent; cancelAlarms uses it to match an alarm
     * registered with the same intent.
     */
    private PendingIntent getCallApiPendingIntent(Context context) {
        Intent intent = buildWorkSmartIntent(context);

        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Starts the service for a fetch unless the device is unmanaged or kiosk mode is active.
     */
    public void startWorkSmartService(Context context) {
        if (!DeviceOwnerUtil.isDeviceManaged(context)) {
            return;
        }

        // キオスクモード中は起動しない
        if (KioskController.isKioskActive(context)) {
            return;
        }

        Intent intent = new Intent(context, SynerenWorkSmartService.class);
        intent.setAction("com.syneren.android.mdm.CALL_WORK_SMART_API");
        context.startService(intent);
    }

    private PendingIntent getBroadcastPendingIntent(Context context, boolean retryEnabled) {
        Intent intent = new Intent();
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    private void cancelAlarms(Context context) {
        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(getCallApiPendingIntent(context));
        am.cancel(getBroadcastPendingIntent(context, true));
    }

    /**
     * Clearing the caches makes the next getters reload from storage. The home mode is updated
     * after the Disabled mode is persisted so it sees the new state.
     */
    private void resetWorkSmart(Context context) {
        // アラーム削除
        cancelAlarms(context);

        mSettings = null;
        mSchedules = null;
        mUsageInfo = null;

        applyMode(context, WorkSmartMode.Disabled);
        HomeModeManager.updateHomeMode(context);
    }

    /**
     * Starts a fetch when the last update is more than 86,400,000 ms (24 hours) old, the network
     * is up and the device is interactive. For example, with the last update at 8:00 and the check
     * at 8:01 the next day, the service starts and mRetryEnabled becomes false, so no further
     * daily trigger fires until a fetch succeeds. An updatedAt of 0 never triggers.
     */
    private boolean checkDailyRefresh(Context context) {
        final long now = System.currentTimeMillis();
        // This local variable shadows the field but holds the same cached object.
        final ScheduleRule mSettings = getSettings(context);
        if (mSettings == null) {
            return false;
        }

        boolean retry = mRetryEnabled;
        // ネット対応されていない場合は更新しない
        if (retry && DeviceSupport.isNetworkAvailable(context)) {
            long lastUpdatedAt = mSettings.getUpdatedAt();
            if (lastUpdatedAt == 0) {
                return false;
            } else if (lastUpdatedAt + 1000 * 60 * 60 * 24 < now) {
                if(SynerenApplication.AppStatus.isDeviceInteractive()) {
                    startWorkSmartService(context);

                    mRetryEnabled = false;
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Lazy cache; it stays null if storage holds no settings, and then every call rereads storage.
     */
    public ScheduleRule getSettings(Context context) {
        if (mSettings != null) {
            return mSettings;
        }

        mSettings = WorkSmartTable.getWorkSmart(context);
        return mSettings;
    }

    /**
     * Lazy cache that reloads from WorkSmartSchedules whenever the field is null.
     */
    public List getSchedules(Context context) {
        if (mSchedules != null) {
            return mSchedules;
        }

        mSchedules = WorkSmartSchedules.getSchedules(context);
        return mSchedules;
    }

    /**
     * today is computed in UTC as yyyy-MM-dd and compared as a string with each entry's date,
     * keeping only workable entries. Shortly after local midnight in a zone ahead of UTC, today is
     * still the previous UTC day.
     */
    public List getTodaySchedules(Context context) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        final String today = dateFormat.format(new Date());

        List<ScheduleEntry> result = new ArrayList<>();

        List<ScheduleEntry> schedules = getSchedules(context);
        for (ScheduleEntry entry : schedules) {
            if (entry.getDate().equals(today)) {
                if (entry.isWorkable()) {
                    result.add(entry);
                }
            }
        }

        return result;
    }
}
