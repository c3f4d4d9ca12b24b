package com.syneren.android.mdm.syneren.command;

import android.content.Context;
import android.net.Uri;

import com.syneren.android.mdm.firebase.SynerenFirebaseStorage;
import com.syneren.android.mdm.service.SynerenWorkerService;
import com.syneren.android.mdm.syneren.addplug.ICommand;
import com.syneren.android.mdm.syneren.addplug.Query;
import com.syneren.android.mdm.syneren.addplug.Result;

import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.CommandLog;
import app.prefs.CommandResultDao;
import app.prefs.SharedPreferences2;
import app.util.DeviceOwnerUtil;
import app.util.Logger;
import app.util.PhoneInfo;
import app.util.PrefsHelper;

/**
 * Asks the system for a bug report. Its result waits for the user: once the report is shared,
 * DeviceAdminEventReceiver hands the file to onBugreportShared, which uploads it to Firebase
 * Storage and sends its download address as the result; a declined or failed report sends a
 * failed result. The command waiting for the report is kept in the preferences, so the answer
 * still finds it after a restart.
 */
public class BugReport extends BaseCommand {

    private static final String PENDING_KEY = "bug_report_pending";

    public BugReport(Context context) {
        super(context);
    }

    @Override
    public void execute(Query query, ICommand.CallBackListener listener) {
        try {
            if (!DeviceOwnerUtil.requestBugreport(context)) {
                listener.onResult(Result.Builder.makeFailedResult(query, "Can not request bug report."));
                return;
            }
            JSONObject pending = new JSONObject();
            pending.put("command_id", query.getCommandId());
            pending.put("request_type", query.getRequestType());
            pending.put("receive_time", query.getReceiveTime());
            pending.put("start_time", query.getStartTime());
            PrefsHelper.putString(context, PENDING_KEY, pending.toString());
        } catch (Exception e) {
            listener.onResult(Result.Builder.makeFailedResult(query, e.getMessage()));
        }
    }

    /**
     * The user shared the report: uploads it under bugreport/(domain)/(device id)/ and sends the
     * download address as the result. The upload may fetch a sign-in token from the server, so it
     * runs off the calling thread.
     */
    public static void onBugreportShared(final Context context, final Uri bugreport) {
        if (!PrefsHelper.hasKey(context, PENDING_KEY)) {
            Logger.warn("bug report shared, but no BugReport command is waiting.");
            return;
        }
        CommandLog.insertMessageLog(context, CommandLog.CommandMessage.SHARED_BUG_REPORT, true);
        final String path = "bugreport/" + SharedPreferences2.getPreference(context, "domain", "")
                + "/" + PhoneInfo.getImei(context) + "/";
        new Thread(new Runnable() {
            @Override
            public void run() {
                new SynerenFirebaseStorage(context).requestDownloadUrl(context, bugreport, path,
                        new SynerenFirebaseStorage.UriListener() {
                            @Override
                            public void onUriReady(Uri downloadUrl) {
                                // A failed upload also arrives here as null; the error listener
                                // reports it.
                                if (downloadUrl != null) {
                                    sendResult(context, true, downloadUrl.toString(), null);
                                }
                            }
                        },
                        new SynerenFirebaseStorage.ErrorListener() {
                            @Override
                            public void onError(Exception exception) {
                                sendResult(context, false, null, "Can not upload bug report: " + exception.getMessage());
                            }
                        });
            }
        }).start();
    }

    /** The user declined to share the report, or the system could not make it. */
    public static void onBugreportFailed(Context context, String error) {
        if (!PrefsHelper.hasKey(context, PENDING_KEY)) {
            Logger.warn("bug report failed, but no BugReport command is waiting.");
            return;
        }
        CommandLog.insertMessageLogWithError(context, CommandLog.CommandMessage.SHARED_BUG_REPORT, false, error);
        sendResult(context, false, null, error);
    }

    /**
     * Stores the result of the waiting command and starts the worker that sends stored results.
     * The first answer ends the wait; later ones find no command waiting.
     */
    private static synchronized void sendResult(Context context, boolean success, String value, String error) {
        String pendingText = PrefsHelper.getString(context, PENDING_KEY, "");
        if (pendingText.isEmpty()) {
            return;
        }
        PrefsHelper.removeKey(context, PENDING_KEY);
        Result result = new Result();
        try {
            JSONObject pending = new JSONObject(pendingText);
            result.setCommandId(pending.getString("command_id"));
            result.setRequestType(pending.getString("request_type"));
            result.setReceiveTime(pending.getLong("receive_time"));
            result.setStartTime(pending.getLong("start_time"));
        } catch (JSONException e) {
            Logger.errorWithCause("bug report command unreadable.", e);
            return;
        }
        result.setStatus(success);
        result.setValue(value);
        result.setError(error);
        CommandResultDao.insertResult(context, result);
        context.startService(SynerenWorkerService.createResultIntent(context));
    }
}
