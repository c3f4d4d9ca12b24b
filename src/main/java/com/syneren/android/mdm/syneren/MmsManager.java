/*
 * Keeps one shared manager around a security service obtained from SecurityManagerFactory.
 * startAsync creates and starts the service on a background thread, registers eventListener, then
 * pushes stored scan and update settings through refreshSettings and applySettings. Events
 * arriving in eventListener update the scan and update running flags or trigger a settings
 * refresh, and service failures lead to retryStart, which shuts down and starts again. Queries
 * such as getStatus, getLogs and isRunning read from the service only while it exists, and start
 * results reach callers through MmsListener.
 */
package com.syneren.android.mdm.syneren;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.mcafee.android.mdm.sdk.MdmInitTimeoutException;
import com.mcafee.android.mdm.sdk.MdmServiceDeadException;
import com.mcafee.android.mdm.sdk.MdmStateWrongException;
import com.mcafee.mdm.connmgr.InfectedItem;
import com.mcafee.mdm.connmgr.Threat;

import app.config.MmsSettings;
import app.config.RealtimeScanSetting;
import app.config.ScheduledScanSetting;
import app.config.UpdateSetting;

import app.util.ActivityLauncher;
import app.util.AppUtil;
import app.util.CurrentAppInfo;
import app.util.DateTimes;
import app.util.Logger;
import app.util.MmsSettingsUtils;
import app.util.PrefsHelper;

import app.mms.MmsLogEntry;
import app.mms.MmsSchedule;
import app.mms.MmsStatus;

import mdm.SecurityLogEntry;
import mdm.SecurityManager;
import mdm.SecurityManagerFactory;
import mdm.ThreatListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MmsManager {

    /**
     * Null until a start thread obtains it and again after a successful shutdown; methods that use
     * it return early or skip work while it is null.
     */
    private SecurityManager mmsService;
    private Context context;
    /**
     * Single receiver of start results; it is notified from the start thread, so callbacks do not
     * arrive on the caller's thread.
     */
    private MmsListener listener;
    /**
     * Both running flags are written only by eventListener and reset by shutdown.
     */
    private boolean updateRunning = false;
    private boolean scanRunning = false;
    /**
     * Key the current service was created with; the start thread compares it with the stored key
     * to detect a change, and shutdown clears it so the next start takes the stored one.
     */
    private String vendorKey;
    /**
     * Serializes the bodies of start threads without holding the manager's own monitor.
     */
    private final Object startLock = new Object();
    /**
     * Created lazily by getInstance; getSettingsClassName treats null as no manager yet.
     */
    private static MmsManager instance;

    private ThreatListener eventListener = new ThreatListener() {
        @Override
        public void onInfected(InfectedItem infectedItem) {

        }

        @Override
        public void onThreat(Threat threat) {

        }

        // Codes are matched exactly and any code not listed is ignored. This method synchronizes
        // on the anonymous listener object, not on the manager.
        @Override
        public synchronized void onError(int errorCode, String errorMessage) {
            // Track scan and update states from the event codes reported by MMS.
            switch (errorCode) {
                // These three codes set scanRunning; the twelve after them clear it, and the next
                // two groups do the same for updateRunning.
                case 0x01010001:
                case 0x01020001:
                case 0x01040001:
                    scanRunning = true;
                    break;
                case 0x01010002:
                case 0x01010004:
                case 0x01010008:
                case 0x01010010:
                case 0x01020002:
                case 0x01020004:
                case 0x01020008:
                case 0x01020010:
                case 0x01040002:
                case 0x01040004:
                case 0x01040008:
                case 0x01040010:
                    scanRunning = false;
                    break;
                case 33619969:
                case 33685505:
                case 33816577:
                case 34603009:
                case 35651585:
                    updateRunning = true;
                    break;
                case 33619970:
                case 33619972:
                case 33619976:
                case 33685506:
                case 33685508:
                case 33685512:
                case 33816578:
                case 33816580:
                case 33816584:
                case 34603010:
                case 34603012:
                case 34603016:
                case 35651586:
                case 35651588:
                case 35651592:
                    updateRunning = false;
                    break;
                // These four codes reapply stored settings; if the service is in a wrong state or
                // dead, the manager is shut down and started again without the reauth broadcast,
                // and other failures are only logged.
                case 0x01080002:
                case 0x01080004:
                case 0x01080008:
                case 0x01080010:
                    try {
                        refreshSettings();
                    } catch (MdmStateWrongException e) {
                        Logger.warnWithCause("The state of MMS is incorrect.", e);
                        retryStart(false);
                    } catch (MdmServiceDeadException e) {
                        Logger.warnWithCause("The McAfee Security is dead.", e);
                        retryStart(false);
                    } catch (Exception e) {
                        Logger.warnWithCause("Failed to start MMS.", e);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private MmsManager() {

    }

    /**
     * Only the time and the description are copied into the log entry.
     */
    private MmsLogEntry toLogEntry(SecurityLogEntry securityLogEntry) {
        MmsLogEntry logEntry = new MmsLogEntry();
        logEntry.setTimestamp(securityLogEntry.getTime());
        logEntry.setMessage(securityLogEntry.getDescription());
        return logEntry;
    }

    /**
     * Acts only on a running service, and runs stopActivities before applySettings. Service
     * exceptions propagate so that the caller decides whether to retry.
     */
    private void refreshSettings() throws RemoteException, MdmServiceDeadException, MdmStateWrongException {
        if (mmsService != null && mmsService.isRunning()) {
            stopActivities();
            applySettings();
        }
    }

    /**
     * Reads each stored setting through its helper and passes it to the service in a fixed order.
     * For the scan part and then the update part, a schedule is sent only when its enable flag is
     * true and its interval is 0 or 1; other intervals leave the service's schedule untouched.
     * scanEnabled is reused for three settings, and each assignment replaces the previous value
     * before it is used.
     */
    private void applySettings()
            throws RemoteException, MdmServiceDeadException, MdmStateWrongException {
        if (mmsService == null) {
            return;
        }

        boolean scanEnabled = RealtimeScanSetting.isRealtimeScanEnabled(context);

        mmsService.setAutoUpdate(scanEnabled);

        // Scheduled Scan.
        scanEnabled = ScheduledScanSetting.isScheduleScanEnabled(context);

        mmsService.setRealTimeScan(scanEnabled);

        // Read schedule for scan
        if (scanEnabled) {

            int mms_scan_interval = ScheduledScanSetting.loadScanInterval(context);
            // A start time of "07:30" gives hour 7 and minute 30; an empty value, or one without
            // exactly one colon such as "7", gives 0:00. A non-numeric part throws
            // NumberFormatException, which leaves applySettings before the update part runs.
            if (mms_scan_interval == 0 || mms_scan_interval == 1) {
                int interval = mms_scan_interval;
                int dayOfWeek = ScheduledScanSetting.loadIntervalWeekday(context);
                String startTime = ScheduledScanSetting.loadIntervalStartTime(context);

                int hour = 0;
                int min = 0;
                if (!TextUtils.isEmpty(startTime)) {
                    String[] timeAttr = startTime.split(":");
                    if (timeAttr != null && timeAttr.length == 2) {
                        hour = Integer.parseInt(timeAttr[0]);
                        min = Integer.parseInt(timeAttr[1]);
                    }
                }

                mmsService.setScanSchedule(interval, dayOfWeek, hour, min);
            }
        }

        // Scheduled Update.
        scanEnabled = UpdateSetting.isUpdateEnabled(context);
        mmsService.setProtectionEnabled(scanEnabled);

        // read schedule for update
        if (scanEnabled) {
            int mms_update_interval = UpdateSetting.loadUpdateInterval(context);

            // Same rules as the scan schedule: only intervals 0 and 1 are sent, and the start time
            // parses as hour:minute with 0:00 as the default.
            if (mms_update_interval == 0 || mms_update_interval == 1) {
                int interval = mms_update_interval;
                int dayOfWeek = UpdateSetting.loadUpdateWeekday(context);
                String startTime = UpdateSetting.loadUpdateStartTime(context);

                int hourOfDay = 0;
                int minute = 0;
                if (!TextUtils.isEmpty(startTime)) {
                    String[] timeAttr = startTime.split(":");
                    if (timeAttr != null && timeAttr.length == 2) {
                        hourOfDay = Integer.parseInt(timeAttr[0]);
                        minute = Integer.parseInt(timeAttr[1]);
                    }
                }

                mmsService.setUpdateSchedule(interval, dayOfWeek, hourOfDay, minute);
            }
        }
    }

    /**
     * Not synchronized; each call replaces the stored context with the one given, so later work
     * uses the most recent caller's context.
     */
    public static MmsManager getInstance(Context context) {
        if (instance == null) {
            instance = new MmsManager();
        }
        instance.context = context;
        return instance;
    }

    /**
     * Returns null when no vendor key is stored, and the foreground class name when the service
     * status starts with "1." and that class is one of the four listed; otherwise it returns an
     * empty string. The foreground class comes from CurrentAppInfo when accessibility or
     * usage-stats access is available, else from ActivityLauncher. Being static and synchronized,
     * it locks the class, not the instance.
     */
    synchronized public static String getSettingsClassName(Context context) {
        if (TextUtils.isEmpty(MmsSettings.loadVendorKey(context))) {
            return null;
        }

        String className;
        if (AppUtil.isAccessibilityServiceActive(context) || AppUtil.hasUsageStatsPermission(context)) {
            CurrentAppInfo currentAppInfo = new CurrentAppInfo(context);
            className = currentAppInfo.getClassName();
        } else {
            className = ActivityLauncher.getTopActivityClassName(context);
        }
        // getMmsVersion starts the service when it is stopped and then returns an empty string, so
        // a call made while stopped yields an empty string.
        if (instance != null && instance.getMmsVersion(context).startsWith("1.") &&
                ("com.mcafee.vsmandroid.OASSettings".equals(className) ||
                        "com.mcafee.vsmandroid.ScheduledScanSettings".equals(className) ||
                        "com.mcafee.vsmandroid.ScheduledUpdateSettings".equals(className) ||
                        "com.mcafee.vsmandroid.OdsSettings".equals(className))) {
            return className;
        }
        return "";
    }

    /**
     * Reads the status string only while the service runs; otherwise it triggers start and returns
     * an empty string. A null status or any exception also ends in an empty string.
     */
    private String getMmsVersion(Context context) {
        String ret = "";
        try {
            if (this.isRunning()) {
                ret = mmsService.getStatus();
            } else {
                start();
            }
        } catch (Exception e) {
            Logger.warnWithCause("Failed to get MMS version.", e);
        }

        if (TextUtils.isEmpty(ret)) {
            ret = "";
        }

        return ret;
    }

    /**
     * Any exception from the install check is logged and reported as not installed.
     */
    public static boolean isMmsInstalled(Context context) {
        boolean result = false;
        try {
            result = MmsSettingsUtils.isMcafeeInstalled(context);
        } catch (Exception e) {
            Logger.warnWithCause("Failed to check MMS exist.", e);
        }

        return result;
    }

    private void notifyListener(boolean success, String message) {
        if (listener != null) {
            listener.onComplete(success, message);
        }
    }

    /**
     * Each of three state queries on the service decides whether its matching call is made. A null
     * service makes this a no-op, and exceptions from the service propagate.
     */
    private void stopActivities() throws RemoteException, MdmServiceDeadException, MdmStateWrongException {
        if (mmsService == null) {
            return;
        }

        if (mmsService.isScanEnabled()) {
            mmsService.enableProtection();
        }

        if (mmsService.isProtectionActive()) {
            mmsService.disableProtection();
        }

        if (mmsService.isLicensed()) {
            mmsService.stopProtection();
        }
    }

    /**
     * Restarts only when shutdown reports no error; after a failed shutdown nothing further
     * happens and the service reference is kept.
     */
    private void retryStart(boolean reauth) {
        String errorMessage = shutdown();
        if (TextUtils.isEmpty(errorMessage)) {
            startAsync(reauth);
        }
    }

    /**
     * Returns true once the service call returns without throwing, and false with no service or on
     * any exception.
     */
    synchronized public boolean runDemandScan() {
        if (mmsService == null) {
            return false;
        }
        boolean result = false;
        try {
            mmsService.clearThreats();
            result = true;
        } catch (Exception e) {
            Logger.warnWithCause("Failed to run demand scan.", e);
        }
        return result;
    }

    /**
     * Same return contract as runDemandScan.
     */
    synchronized public boolean updateSignatures() {
        if (mmsService == null) {
            return false;
        }

        boolean result = false;
        try {
            mmsService.startUpdate();
            result = true;
        } catch (Exception e) {
            Logger.warnWithCause("Failed to update virus signature.", e);
        }
        return result;
    }

    /**
     * Removes the listener before shutting the service down. On failure the localized error text
     * is returned and mmsService stays set, but vendorKey is cleared in both cases. Returns an
     * empty string on success or when there was no service.
     */
    synchronized public String shutdown() {
        String errorMessage = "";
        if (mmsService != null) {
            try {
                mmsService.removeListener(eventListener);
                mmsService.shutdown();
                mmsService = null;
                updateRunning = false;
                scanRunning = false;
                Logger.info("MMS has been shutdown.");
            } catch (Exception e) {
                Logger.warnWithCause("Failed to shutdown.", e);
                errorMessage = e.getLocalizedMessage();
            }
        }
        vendorKey = null;

        return errorMessage;
    }

    /**
     * Always starts without the reauth broadcast.
     */
    synchronized public void start() {
        startAsync(false);
    }

    /**
     * Each call starts a new thread. The threads run their bodies one at a time, under a lock of
     * their own, so that a start waiting for the service does not block the manager's other calls.
     */
    synchronized public void startAsync(final boolean reauth) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Held for the whole body. A restart requested from inside, by retryStart or
                // startAsync, spawns a new thread that waits here until this one returns.
                synchronized (startLock) {
                try {
                    String newVendorKey = MmsSettings.loadVendorKey(context);
                    // A stored key that differs from the one in use restarts the service: shutdown
                    // clears vendorKey, and the new thread creates the service with the stored
                    // key. An empty current key skips this check.
                    if (!TextUtils.isEmpty(vendorKey) && !vendorKey.equals(newVendorKey)) {
                        Logger.info("Vendor key was changed.");
                        retryStart(reauth);
                        return;
                    }

                    if (mmsService == null) {
                        if (!MmsSettingsUtils.isMcafeeInstalled(context)) {
                            Logger.info("MMS is not installed.");
                            notifyListener(false, "MMS is not installed.");
                            return;
                        }

                        // vendorKey is filled only when empty, so after a shutdown the stored key
                        // is taken.
                        if (TextUtils.isEmpty(vendorKey)) {
                            vendorKey = newVendorKey;
                        }
                        mmsService = SecurityManagerFactory.getManager(context, vendorKey);
                    }

                    // The event listener is registered only when this thread starts the service;
                    // shutdown removes it.
                    if (!mmsService.isRunning()) {
                        mmsService.start();
                        mmsService.addListener(eventListener);
                    }

                    refreshSettings();

                    notifyListener(true, null);

                    // Only after a successful start requested with reauth does an app-specific
                    // broadcast announce activation.
                    if (reauth) {
                        Intent updateIntent = new Intent();
                        updateIntent.setAction("com.syneren.android.mdm.MMS_MANAGER_ACTIVATE");
                        context.sendBroadcast(updateIntent);
                    }
                    return;
                } catch (MdmInitTimeoutException e) {
                    // Each timeout starts another attempt on a new thread; no count of attempts is
                    // kept here.
                    Logger.warnWithCause("Initialization of MMS is time out.", e);
                    startAsync(reauth);
                } catch (MdmStateWrongException e) {
                    // Wrong state or dead service: the service is shut down and started again,
                    // keeping the reauth choice.
                    Logger.warnWithCause("The state of MMS is incorrect.", e);
                    retryStart(reauth);
                } catch (MdmServiceDeadException e) {
                    Logger.warnWithCause("The McAfee Security is dead.", e);
                    retryStart(reauth);
                } catch (Exception e) {
                    // Any other failure ends the attempt and reports failure to the listener.
                    Logger.warnWithCause("Failed to start MMS.", e);
                    notifyListener(false, "Failed to start MMS.");
                }
                }
            }
        });
        thread.start();
    }

    /**
     * Returns a fixed not-running message without a service, an empty string on success, or the
     * exception's localized message. It runs stopActivities first and then sends false for all
     * three settings.
     */
    synchronized public String clearSettings() {
        String errorMessage = "";
        if (mmsService == null) {
            errorMessage = "VirusScan manager is not running";
            return errorMessage;
        }

        try {
            stopActivities();

            // Apply AutoUpdate settings
            mmsService.setAutoUpdate(false);

            mmsService.setRealTimeScan(false);

            mmsService.setProtectionEnabled(false);
        } catch (Exception e) {
            Logger.warnWithCause("Failed to clear settings.", e);
            errorMessage = e.getLocalizedMessage();
        }
        return errorMessage;
    }

    /**
     * Always returns an object. Service-derived fields are filled only while a service exists, but
     * the two schedules come from stored settings in every case. An exception part-way keeps the
     * fields set so far and is only logged.
     */
    synchronized public MmsStatus getStatus() {
        MmsStatus mmsStatus = new MmsStatus();

        try {
            if (mmsService != null) {
                mmsStatus.setInstalled(MmsSettingsUtils.isMcafeeInstalled(context));

                mmsStatus.setVersion(mmsService.getStatus());
                mmsStatus.setSignatureVersion(mmsService.getVersion());
                mmsStatus.setRealtimeScanEnabled(mmsService.isScanEnabled());
                mmsStatus.setScheduleScanEnabled(mmsService.isProtectionActive());
                mmsStatus.setUpdateEnabled(mmsService.isLicensed());

                Long lastScan = mmsService.getLastScanTime();
                // A null or non-positive last scan time leaves the last-update field unset.
                if (lastScan != null && 0 < lastScan) {
                    mmsStatus.setLastUpdateTime(DateTimes.formatUtc(lastScan));
                }
            }

            // Read schedule for scan
            MmsSchedule scanSchedule = new MmsSchedule();
            scanSchedule.setInterval(ScheduledScanSetting.loadScanInterval(context));
            scanSchedule.setWeekday(ScheduledScanSetting.loadIntervalWeekday(context));
            scanSchedule.setStartTime(ScheduledScanSetting.loadIntervalStartTime(context));
            mmsStatus.setScanSchedule(scanSchedule);

            // Read schedule for update
            MmsSchedule updateSchedule = new MmsSchedule();
            updateSchedule.setInterval(UpdateSetting.loadUpdateInterval(context));
            updateSchedule.setWeekday(UpdateSetting.loadUpdateWeekday(context));
            updateSchedule.setStartTime(UpdateSetting.loadUpdateStartTime(context));
            mmsStatus.setUpdateSchedule(updateSchedule);
        } catch (Exception e) {
            Logger.warnWithCause("Failed to create MMS info.", e);
        }

        return mmsStatus;
    }

    /**
     * Not synchronized. Returns null with no service; otherwise it returns the entries newer than
     * the stored mms_last_log_sent time (0 if unset), skipping empty descriptions and dropping
     * trailing "started." entries that are newer than the last other entry. The stored time is
     * read here but never updated. On an error, whatever was collected so far is returned.
     */
    public List getLogs() {

        if (mmsService == null) {
            return null;
        }

        List mmsLogsToReturn = new ArrayList<MmsLogEntry>();
        try {
            long lastTime = PrefsHelper.getLong(context, "mms_last_log_sent", 0L);
            // Get log entries since last time
            List<SecurityLogEntry> mmsLogEntries = mmsService.getSecurityLogs(Locale.ENGLISH);
            boolean found = false;
            for (SecurityLogEntry securityLogEntry : mmsLogEntries) {
                if (lastTime < securityLogEntry.getTime()) {
                    String desc = securityLogEntry.getDescription().toLowerCase(Locale.US);
                    if (TextUtils.isEmpty(desc)) {
                        continue;
                    }

                    mmsLogsToReturn.add(toLogEntry(securityLogEntry));
                    // lastTime advances only on entries that do not end with "started.", so
                    // afterwards it holds the time of the last such entry collected.
                    if (!desc.endsWith("started.")) {
                        // Keep last processed log time as temp
                        lastTime = securityLogEntry.getTime();
                    }
                }
            }

            // Find the first entry newer than the last entry that is not a "started." event
            int idx = 0;
            int lastIdx = 0;
            // Example: a stored time of 100 and entries at 110 "scan started.", 120 "scan
            // finished" and 130 "update started." collect all three and leave lastTime at 120.
            // Index 2 is the first above 120, so the list is cut to the first two. With only
            // "started." entries, lastTime stays at the stored time and the result is empty.
            for (; idx < mmsLogsToReturn.size(); idx++) {
                if (lastTime < ((MmsLogEntry) mmsLogsToReturn.get(idx)).getTimestamp()) {
                    found = true;
                    break;
                }
                lastIdx = idx;
            }

            if (found) {
                // Keep only the entries before it
                mmsLogsToReturn = mmsLogsToReturn.subList(0, idx);
            }
        } catch (Exception e) {
            Logger.warnWithCause("Failed to get MMS logs", e);
        }
        return mmsLogsToReturn;
    }

    /**
     * False without a service or when the query throws.
     */
    synchronized public boolean isRunning() {
        if (mmsService != null) {
            try {
                return mmsService.isRunning();
            } catch (Exception e) {
                Logger.warnWithCause("Failed to get running status.", e);
            }
        }
        return false;
    }

    /**
     * Clears the listener only if the given object is the one currently set, so an older caller
     * cannot remove a newer listener.
     */
    public void removeListener(MmsListener eventActivity) {
        if (listener != null && listener == eventActivity) {
            listener = null;
        }
    }

    public void setListener(MmsListener eventActivity) {
        listener = eventActivity;
    }

    /**
     * Start results arrive as success true with a null message, or success false with a text
     * message.
     */
    public interface MmsListener {
        void onComplete(boolean success, String message);
    }
}
