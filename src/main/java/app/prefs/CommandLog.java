/*
 * Writes, reads and prunes rows of the command_log provider table and announces each new row. The
 * three insert methods return early when the "remove_device" preference is true. Otherwise each
 * one stamps the row with a UTC string from formatUtcTimestamp, inserts it, deletes rows more than
 * 90 days older than that stamp, and broadcasts the row as a command object. queryLogsWithLimit
 * reads rows back newest first, and getDisplayResId turns a read row into a display string.
 */
package app.prefs;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.syneren.android.mdm.R;
import com.syneren.android.mdm.syneren.addplug.AddplugUtils;
import com.syneren.android.mdm.syneren.addplug.Query;
import com.syneren.android.mdm.syneren.addplug.Result;
import com.syneren.android.mdm.syneren.command.profile.devicesetting.display.RestrictDisplayCommandLog;
import com.syneren.android.mdm.model.SynerenProvider;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.util.Logger;
import app.util.PrefsHelper;

public abstract class CommandLog {

    private static final String TAG = "CommandLog";
    public static final Uri commandLogUri = Uri.withAppendedPath(SynerenProvider.getBaseUri(), "command_log");

    /**
     * Rows keep only the number stored in log_message_id, so changing an id here unlinks rows
     * already stored; getDisplayResId takes the first entry whose id matches.
     */
    public enum CommandMessage {
        CRETIFICATE_INSTALL(0, R.string.Profile_CertInstall),
        SET_APPLICATION_USE_POLICY(1, R.string.Profile_SetApplicationUsePolicy),
        SET_POLICY_VIOLATION(2, R.string.Profile_SetPolicyViolation),
        JAILBREAK_CHECK(3, R.string.Profile_JailbreakCheck),
        LAST_KNOWN_LOCATION(4, R.string.Profile_LastKnownLocation),
        MMS_LOG(5, R.string.Profile_MmsLog),
        MONITORING(6, R.string.Profile_Managed_SendLog),
        UNKNOWN_SOURCES_INSTALL(7, R.string.Profile_UnknownSourcesInstall),
        WIFI_SETTINGS(8, R.string.Profile_WifiSettings),
        REMOVE_WIFI_SETTINGS(9, R.string.Profile_RemoveWifiSettings),
        REVOKE_CERTIFICATE(10, R.string.Profile_RevokeCertificate),
        GEO_FENCE_TRANSITION_ENTER(11, R.string.Profile_GeoFenceTransitionEnter),
        GEO_FENCE_TRANSITION_EXIT(12, R.string.Profile_GeoFenceTransitionExit),
        LOCATION_ACCURACY(13, R.string.Profile_LocationAccuracy),
        SHARED_BUG_REPORT(14, R.string.Profile_SharedBugReport),
        DEVICE_ATTESTATION(15, R.string.Profile_DeviceAttestation);

        private int messageId;
        private int resourceId;

        CommandMessage(int messageId, int resourceId) {
            this.messageId = messageId;
            this.resourceId = resourceId;
        }

        public int getMessageId() {
            return this.messageId;
        }

        public int getResouceId() {
            return this.resourceId;
        }
    }

    /**
     * A non-null logMessageId is looked up in CommandMessage, and an id with no entry leaves
     * Command_Empty. Otherwise a non-empty request is looked up among COMMAND plugs and the plug's
     * language resource is used; anything else gives Command_Empty. Example: logMessageId 4 yields
     * Profile_LastKnownLocation whatever the request holds.
     */
    public static int getDisplayResId(com.syneren.android.mdm.syneren.CommandLog command) {
        int resId = R.string.Command_Empty;
        if (command.logMessageId != null) {
            for (CommandMessage msg : CommandMessage.values()) {
                if (msg.getMessageId() == command.logMessageId.intValue()) {
                    resId = msg.getResouceId();
                    break;
                }
            }
        } else if (!TextUtils.isEmpty(command.request)) {
            AddplugUtils.PlugContainer container = AddplugUtils.getExecuter(AddplugUtils.PlugType.COMMAND, command.request);
            if (null != container) {
                resId = container.getLangResourceId();
            } else {
                resId = R.string.Command_Empty;
            }
        } else {
            resId = R.string.Command_Empty;
        }
        return resId;
    }

    /**
     * A new formatter is built per call, so callers share no formatter state; the epoch instant
     * becomes "1970/01/01 00:00:00 +0000".
     */
    public static String formatUtc(Date date) {
        String time = null;

        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        time = df.format(date);

        return time;
    }

    /**
     * Text the pattern rejects falls back to the Date(String) constructor, which throws
     * IllegalArgumentException rather than returning null when it cannot read the text either.
     */
    public static Date parseUtc(String value) {
        Date date = null;
        try {
            DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z", Locale.US);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = df.parse(value);
        } catch (ParseException e) {
            date = new Date(value);
        }
        return date;
    }

    /**
     * Every stored value ends in "+0000" and runs from year to second at fixed widths, so
     * comparing two of them as text matches comparing the instants; the time<? delete and the time
     * DESC sort rely on this.
     */
    public static synchronized String formatUtcTimestamp(long timestamp) {
        Date date = new Date(timestamp);
        String time = formatUtc(date);

        // Force a "+0000" offset when the formatter produced a different zone notation
        if (!TextUtils.isEmpty(time) && !time.contains("+0000")) {
            DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            time = df.format(date) + " +0000";
        }
        return time;
    }

    public static void insertMessageLog(Context context, CommandLog.CommandMessage message, boolean success) {
        insertMessageLogWithError(context, message, success, "");
    }

    /**
     * command_id, request_type and param are empty, and log_message_id holds the message number
     * that getDisplayResId later looks up. The hide flag comes from that number, and the insert
     * timestamp is reused so the pruning cutoff is exactly 90 days before this row.
     */
    public static void insertMessageLogWithError(Context context, CommandLog.CommandMessage message, boolean success, String error) {
        ContentResolver resolver = context.getContentResolver();

        // While the device is flagged for removal nothing is written, pruned or broadcast.
        boolean isRemove = PrefsHelper.getBoolean(context, "remove_device", false);
        if (isRemove) {
            return;
        }
        long timestamp = System.currentTimeMillis();

        ContentValues value = new ContentValues();
        value.put("command_id", "");
        value.put("request_type", "");
        value.put("log_message_id", message.getMessageId());
        value.put("param", "");
        // status: 3 = executed, 4 = failed
        value.put("status", success ? 3 : 4);
        value.put("time", CommandLog.formatUtcTimestamp(timestamp));

        value.put("error", error);
        boolean isRestricted = RestrictDisplayCommandLog.isRestrictDisplay(context, Integer.valueOf(message.getMessageId()));
        value.put("hide", isRestricted ? 1 : 0);
        resolver.insert(commandLogUri, value);

        // Pruning runs after the insert, and the new row is never older than its own cutoff, so it
        // survives.
        clearLogsBefore(context, timestamp);

        sendUpdateBroadcast(context, value);
    }

    /**
     * log_message_id is stored as null, so display falls to the request_type lookup. The removal
     * flag is checked first, so a null result is only warned about when the device is not being
     * removed.
     */
    public static void insertResultLog(Context context, Result result) {
        boolean isRemove = PrefsHelper.getBoolean(context, "remove_device", false);
        if (isRemove) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();

        if (result == null) {
            Logger.warn("insertResultLog:result is null.");
            return;
        }
        long timestamp = System.currentTimeMillis();

        ContentValues value = new ContentValues();
        value.put("command_id", result.getCommandId());
        value.put("request_type", result.getRequestType());
        value.putNull("log_message_id");
        value.put("param", "");
        value.put("status", result.isStatus() ? 3 : 4);
        value.put("time", CommandLog.formatUtcTimestamp(timestamp));
        value.put("error", result.getError());
        boolean isRestricted = RestrictDisplayCommandLog.isRestrictDisplay(context, result.getRequestType());
        value.put("hide", isRestricted ? 1 : 0);
        resolver.insert(commandLogUri, value);

        clearLogsBefore(context, timestamp);

        sendUpdateBroadcast(context, value);
    }

    /**
     * The query's start time is set to the row's own timestamp, changing the caller's object
     * before the insert.
     */
    public static void insertReceiveLog(Context context, Query query) {
        boolean isRemove = PrefsHelper.getBoolean(context, "remove_device", false);
        if (isRemove) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();

        if (query == null) {
            Logger.warn("insertReceiveLog:query is null.");
            return;
        }
        long timestamp = System.currentTimeMillis();
        query.setStartTime(timestamp);
        ContentValues value = new ContentValues();
        value.put("command_id", query.getCommandId());
        value.put("request_type", query.getRequestType());
        value.putNull("log_message_id");
        value.put("param", query.getParams());
        // status: 2 = received
        value.put("status", 2);
        value.put("time", CommandLog.formatUtcTimestamp(timestamp));
        value.put("error", "");
        boolean isRestricted = RestrictDisplayCommandLog.isRestrictDisplay(context, query.getRequestType());
        value.put("hide", isRestricted ? 1 : 0);
        resolver.insert(commandLogUri, value);

        clearLogsBefore(context, timestamp);

        sendUpdateBroadcast(context, value);
    }

    public static ArrayList queryLogs(Context context, boolean bHide) {
        return queryLogsWithLimit(context, bHide, 0);
    }

    /**
     * Within one time string, higher status sorts first, so failed 4 comes before executed 3 and
     * received 2. When hide is true all rows return; when false rows with hide=1 are left out. A
     * limit of 20 gives "time DESC, status DESC  LIMIT 20", and 0 means no limit.
     */
    public static ArrayList queryLogsWithLimit(Context context, boolean hide, int limit) {
        ArrayList list = new ArrayList();

        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        ContentResolver resolver = context.getContentResolver();
        String sortOrder = (limit > 0) ? "time DESC, status DESC  LIMIT " + limit : "time DESC, status DESC ";

        Cursor cursor = hide ? resolver.query(commandLogUri, null, null, null, sortOrder)
                : resolver.query(commandLogUri, null, "hide!=?", new String[]{"1"}, sortOrder);

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    com.syneren.android.mdm.syneren.CommandLog command = new com.syneren.android.mdm.syneren.CommandLog();
                    // An empty time leaves command.time unset; text the pattern rejects is retried
                    // with Date(String), and a failure there is dropped, also leaving it unset.
                    String dateString = cursor.getString(cursor.getColumnIndex("time"));
                    if (!TextUtils.isEmpty(dateString)) {
                        synchronized (df) {
                            try {
                                command.time = df.parse(dateString);
                            } catch (ParseException e) {
                                try {
                                    command.time = new Date(dateString);
                                } catch (Exception ex) {
                                }
                            } catch (Exception e) {
                                Logger.warn("Date format error of log data." + " time: " + dateString + " " + e.getMessage());
                            }
                        }
                    }
                    command.commandId = cursor.getString(cursor.getColumnIndex("command_id"));
                    command.request = cursor.getString(cursor.getColumnIndex("request_type"));
                    command.parameters = cursor.getString(cursor.getColumnIndex("param"));
                    // The value is copied only when the column is not null, so result and receive
                    // rows keep logMessageId null and getDisplayResId takes its request branch.
                    int index = cursor.getColumnIndex("log_message_id");
                    if (!cursor.isNull(index)) {
                        command.logMessageId = cursor.getInt(index);
                    }
                    command.status = cursor.getInt(cursor.getColumnIndex("status"));
                    command.error = cursor.getString(cursor.getColumnIndex("error"));
                    command.hidden = cursor.getInt(cursor.getColumnIndex("hide"));
                    list.add(command);
                }
            } catch (Exception e) {
                Log.w(TAG, e.getMessage());
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    public static void clearLogs(Context context) {
        context.getContentResolver().delete(commandLogUri, null, null);
    }

    public static int clearOldLogs(Context context) {
        return clearLogsBefore(context, System.currentTimeMillis());
    }

    /**
     * Deletes rows whose time sorts below the instant 90 days before timestamp and returns how
     * many went.
     */
    public static int clearLogsBefore(Context context, long timestamp) {
        return deleteLogsAtOffset(context, timestamp, -90);
    }

    /**
     * An empty cutoff returns 0 without touching the provider, and a failing delete is logged and
     * also reported as 0.
     */
    private static int deleteLogsBefore(Context context, String dateTime) {
        int result = 0;
        if (TextUtils.isEmpty(dateTime)) {
            return 0;
        }
        try {
            result = context.getContentResolver().delete(commandLogUri, "time<?", new String[]{dateTime});
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * Adding days in a UTC calendar with -90 moves back 90 calendar days. The cutoff is formatted
     * by formatUtcTimestamp, so it has the same shape as the stored strings it is compared with.
     */
    private static int deleteLogsAtOffset(Context context, long timestamp, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(timestamp);
        cal.add(Calendar.DAY_OF_MONTH, days);
        String date = formatUtcTimestamp(cal.getTimeInMillis());
        int result = deleteLogsBefore(context, date);
        return result;
    }

    /**
     * Projects only command_id and returns true when at least one row carries the given id.
     */
    public static synchronized boolean existsCommand(Context context, String commandId) {
        boolean exists = false;
        String[] prj = new String[]{"command_id"};
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(commandLogUri, prj, "command_id=?", new String[]{commandId}, null);) {
            if (cursor != null) {
                exists = (cursor.moveToFirst() ? true : false);
            }
        }
        return exists;
    }

    /**
     * The time is parsed back from the formatted string, so it keeps whole seconds only, and a
     * null log_message_id reads back as null.
     */
    private static void sendUpdateBroadcast(Context context, ContentValues value) {
        com.syneren.android.mdm.syneren.CommandLog command = new com.syneren.android.mdm.syneren.CommandLog();
        command.time = parseUtc(value.getAsString("time"));
        command.commandId = value.getAsString("command_id");
        command.request = value.getAsString("request_type");
        command.logMessageId = value.getAsInteger("log_message_id");
        command.parameters = value.getAsString("param");
        command.status = value.getAsInteger("status");
        command.error = value.getAsString("error");
        command.hidden = value.getAsInteger("hide");

        Intent intent = new Intent("com.syneren.android.mdm.UPDATE_INFO");
        intent.putExtra("UpdateLog", command);
        context.sendBroadcast(intent);
    }
}
