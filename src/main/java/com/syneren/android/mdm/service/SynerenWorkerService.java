package com.syneren.android.mdm.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import policy.CommandPolling;
import policy.PolicyDispatcher;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.syneren.ApiResponse;
import com.syneren.android.mdm.syneren.SynerenApiClient;
import com.syneren.android.mdm.syneren.addplug.CommandExecuter;
import com.syneren.android.mdm.syneren.addplug.DeviceManagementExecuter;
import com.syneren.android.mdm.syneren.addplug.ICommand;
import com.syneren.android.mdm.syneren.addplug.Query;
import com.syneren.android.mdm.syneren.addplug.Result;
import com.syneren.android.mdm.syneren.command.EraseDevice;
import com.syneren.android.mdm.syneren.command.RemoveDevice;
import com.syneren.android.mdm.receiver.WifiBroadcastReceiver;

import app.prefs.CommandLog;
import app.prefs.CommandResultDao;
import app.prefs.SharedPreferences2;

import java.util.List;

import profile.UnprocessedProfileHandler;

import reflect.PushManager;

import app.util.AppUtil;
import app.util.BundleJson;
import app.util.DeviceCapabilities;
import app.util.DeviceOwnerUtil;
import app.util.DeviceSupport;
import app.util.LocationUtils;
import app.util.Logger;
import app.util.PhoneInfo;
import app.util.PrefsHelper;
import app.util.TimeFormats;
import app.util.WifiConnectionGuard;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * start command 処理
 */
public class SynerenWorkerService extends IntentServiceBase {
    /**
     * 7 days in ms: 7*24*60*60*1000 = 604,800,000. This is below Integer.MAX_VALUE, so the int
     * arithmetic does not overflow before widening to long.
     */
    public static long resendInterval = 7 * 24 * 60 * 60 * 1000;
    /**
     * Updated only after a successful Ready send on a device without Play services; read through
     * isRecheckNeeded.
     */
    private static boolean ownerStatusChanged;

    public SynerenWorkerService() {
        super(SynerenWorkerService.class.getSimpleName());
    }


    public static Intent createReadyIntent(Context context) {
        final Intent intent = new Intent(context, SynerenWorkerService.class);
        intent.setAction("com.syneren.android.mdm.START_READY_COMMAND");
        return intent;
    }

    public static Intent createResultIntent(Context context) {
        final Intent intent = new Intent(context, SynerenWorkerService.class);
        intent.setAction("com.syneren.android.mdm.START_RESULT_COMMAND");
        return intent;
    }

    @Override
    protected void handleWork(Intent intent) {
        Logger.info(" --- SynerenWorkerService Process Start ---");
        // Assigned before any branch; the local of the same name below captures it.
        appContext = this.getApplicationContext();
        if (intent == null) {
            Logger.debug("intent null.");
        } else {
            final String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                Logger.debug("action empty. exit.");
                return;
            }
            final Context appContext = this.appContext;
            if (action.equals("com.syneren.android.mdm.START_READY_COMMAND")) {
                // A pending erase or remove skips profiles, Ready, unsent results, the Wi-Fi check
                // and the restart check alike.
                if (EraseDevice.isReceivedCommand(appContext)) {
                    SynerenApplication.AppStatus.wipeDeviceOverGracetime();
                    Logger.debug("erace device -> next time. exit.");
                    return;
                } else if (RemoveDevice.isReceivedCommand(appContext)) {
                    Logger.debug("remove device -> next time. exit.");
                    return;
                } else {
                    try {
                        Logger.debug("Unprocessed profile...");
                        new UnprocessedProfileHandler(appContext).process();
                    } catch (Exception e) {
                        Logger.errorWithCause("unprocessed profile failed.", e);
                        e.printStackTrace();
                    }
                }
                restorePersonalProfile(appContext);
                // 通信実行
                try {
                    Logger.debug("send Ready...");
                    sendReadyCommand(appContext);
                    Logger.debug("unsent Result...");
                    sendUnsentResults(appContext);
                } catch (Exception e) {
                    Logger.errorWithCause("command execute failed.", e);
                }
                checkWifi(appContext);

                restartServiceIfRequired(intent);
            } else if (action.equals("com.syneren.android.mdm.START_RESULT_COMMAND")) {
                Logger.debug("unsent Result...");
                sendUnsentResults(appContext);
            } else {
                Logger.debug("none intent action.");
            }
        }
        Logger.info(" --- SynerenWorkerService Process End ---");
    }

    /**
     * The one-shot flag is cleared before restarting, so each set flag causes a single restart.
     */
    protected void restartServiceIfRequired(Intent intent) {
        final Context appContext = this.getApplicationContext();
        if (PrefsHelper.getBoolean(appContext, "require_restart_service", false)) {
            PrefsHelper.putBoolean(appContext, "require_restart_service", false);
            ServiceLauncher.startSynerenService(appContext, true);
        }
    }

    private Context appContext;

    /**
     * Runs only for an organization-owned profile owner. Apps are unsuspended only when the
     * timeout bit is the sole reason: flags 2 resumes them, while flags 3 leaves them suspended.
     */
    private void restorePersonalProfile(Context context) {
        if (!DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            return;
        }
        // suspension reason flags: 2 = profile timeout, 1 = suspended explicitly
        boolean timeoutChecked = false;
        boolean manualChecked = false;
        final int flags = DeviceOwnerUtil.getPersonalAppsSuspendedReasons2(context);
        if ((flags & 2) == 2) {
            timeoutChecked = true;
        }
        if ((flags & 1) == 1) {
            manualChecked = true;
        }
        if (timeoutChecked && !manualChecked) {
            Logger.debug("Enable the personal profile suspended by the timeout.");
            DeviceOwnerUtil.setPersonalAppsSuspended2(context, false);
        }
    }

    /**
     * True strictly after receiveTime + resendInterval. A result received at T is finished only
     * after T + 604,800,000 ms.
     */
    static public boolean isResendFinished(Result result) {
        final long receiveTime = result.getReceiveTime();

        final long limit = receiveTime + resendInterval;
        final long currentTime = System.currentTimeMillis();

        final boolean isFinished = (currentTime > limit);
        Logger.debug("currentTime : " + TimeFormats.formatIso8601(currentTime));
        Logger.debug("resendtime  : " + TimeFormats.formatIso8601(limit));
        Logger.debug("isFinishResend -> " + isFinished);

        return isFinished;
    }

    /**
     * WifiOnOffControl always runs. Blocked networks are disabled only when the wifi_access_state
     * policy is set, Wi-Fi is connected and the device is supported.
     */
    private static void checkWifi(final Context context) {
        Logger.info("checkWiFi called");
        new DeviceManagementExecuter(context).execute("WifiOnOffControl");
        if (PolicyDispatcher.getPolicyBoolean(context, "wifi_access_state", false)) {
            WifiConnectionGuard connectionGuard = new WifiConnectionGuard(context);
            // Wifi接続済みの場合のみ処理実行
            if (connectionGuard.isWifiConnected()) {
                if (DeviceCapabilities.supportsLocationControl()) {
                    // When location is off, it is switched on just for disableBlockedNetwork and
                    // switched back off afterwards.
                    if (!LocationUtils.isLocationEnabled2(context)) {
                        final boolean isDeviceOwner = DeviceOwnerUtil.isDeviceOwnerApp2(context);
                        WifiBroadcastReceiver.enableLocation(context, isDeviceOwner);
                        connectionGuard.disableBlockedNetwork();
                        WifiBroadcastReceiver.disableLocation(context, isDeviceOwner);
                    } else {
                        connectionGuard.disableBlockedNetwork();
                    }
                }
            }
        }
    }

    /**
     * Null results are ignored. While offline the result is stored for later; otherwise
     * it is sent as a first attempt. Exceptions are logged and swallowed.
     */
    private static void processUnsentResult(final Context context, final Result result) {
        try {
            if (!DeviceSupport.isNetworkAvailable(context) && result != null) {
                CommandResultDao.insertResult(context, result);
            } else if (result != null) {
                sendResult(context, result, true);
            }
        } catch (Exception e) {
            Logger.errorWithCause("Error in processing unsent result", e);
        }
    }

    /**
     * deletable=true marks a first attempt: on failure the result is stored. A stored result
     * (deletable=false) is dropped only after a non-200 response once the resend window has
     * passed. A thrown exception leaves it stored.
     */
    private static void sendResult(final Context context, final Result result, final boolean deletable) {
        // device remove -> result送信停止
        boolean isRemovedDevice = PrefsHelper.getBoolean(context, "remove_device", false);
        if (isRemovedDevice) {
            return;
        }
        final SynerenApiClient client = new SynerenApiClient(context);

        boolean success = false;
        boolean failure = false;
        Logger.info("--- Result ---");
        Logger.debug("type  :" + result.getRequestType());
        Logger.debug("status:" + result.isStatus());
        Logger.debug("value :" + result.getValue());

        // A null or empty value is left unchanged; any other value is flattened to a String before
        // sending.
        if (!(result.getValue() == null || TextUtils.isEmpty(result.getValue().toString()))) {
            String value = "";
            if (result.getValue() instanceof JSONObject) {
                value = ((JSONObject) result.getValue()).toString();
            } else if (result.getValue() instanceof JSONArray) {
                value = ((JSONArray) result.getValue()).toString();
            } else if (result.getValue() instanceof String) {
                value = (String) result.getValue();
            } else {
                value = result.getValue().toString();
            }
            result.setValue(value);
        }
        try {
            ApiResponse response = client.sendResult(result);
            if (response.getStatusCode() != 200) {
                Logger.warn("status:" + response.getStatusCode());
                Logger.warn("Send Failed.");
                failure = true;
            } else {
                Logger.info("Send OK.");
                success = true;
                final String json = response.getBody();
                // A non-empty body is the next command, so a send can chain into further commands.
                if (!TextUtils.isEmpty(json)) {
                    Logger.verbose("\t" + json);
                    executeQueryJson(context, json);
                } else {
                    Logger.info("No more commands - empty");
                    checkWifi(context);
                }
            }
        } catch (Exception e) {
            Logger.warnWithCause("send failed.", e);
        }
        if (success) {
            CommandResultDao.deleteByCommandId(context, result.getCommandId());
            CommandLog.insertResultLog(context, result);
        } else if (deletable) {
            CommandResultDao.insertResult(context, result);
        } else if (failure && isResendFinished(result)) {
            CommandResultDao.deleteByCommandId(context, result.getCommandId());
        }
    }

    /**
     * Does nothing once the device has been removed. The last check time is recorded whenever no
     * exception occurs, even on a non-200 status.
     */
    private static void sendReadyCommand(final Context context) {
        boolean sent = false;
        // device remove -> ready送信停止
        boolean isRemovedDevice = PrefsHelper.getBoolean(context, "remove_device", false);
        if (isRemovedDevice) {
            return;
        }
        final SynerenApiClient client = new SynerenApiClient(context);
        try {
            final String status = PushManager.getPushStatus();
            final ApiResponse response = client.sendPushStatus(status);
            if (response.getStatusCode() == 200) {
                sent = true;
                final String json = response.getBody();
                if (!TextUtils.isEmpty(json)) {
                    Logger.verbose("\t" + json);
                    executeQueryJson(context, json);
                }
            } else {
                Logger.error("Get command status code:" + response.getStatusCode());
            }
            CommandPolling.setCommandCheckLastTime(context, System.currentTimeMillis());
        } catch (Exception e) {
            Logger.errorWithCause("receiver ex", e);
        }
        if (!AppUtil.isPlayServicesAvailable(context)) {
            if (sent) {
                ownerStatusChanged = !DeviceSupport.isNetworkAvailable(context);
            }
        }
    }

    /**
     * JSONException propagates to the caller. The query is skipped for duplicate command IDs and
     * in remove-device mode.
     */
    private static void executeQueryJson(final Context context, final String json) throws JSONException {
        final JSONObject object = new JSONObject(json);

        final Query query = new Query();
        query.setDeviceId(PhoneInfo.getImei(context));
        query.setRequestType(BundleJson.getStringOrDefault(object, "RequestType"));
        query.setParams(BundleJson.getStringOrDefault(object, "Params"));
        query.setCommandId(BundleJson.getStringOrDefault(object, "CommandId"));
        query.setCommand(BundleJson.getStringOrDefault(object, "Command"));
        query.setDomain((String) SharedPreferences2.getPreference(context, "domain", ""));
        query.setPasscode((String) SharedPreferences2.getPreference(context, "passcode", ""));
        String createdAt = BundleJson.getStringOrDefault(object, "CreatedAt");
        if (!createdAt.isEmpty()) {
            query.setCreatedAt(createdAt);
        }
        String lifetime = BundleJson.getStringOrDefault(object, "LifeTime");
        if (!lifetime.isEmpty()) {
            // Seconds to ms: "3600" gives 3,600,000. The product is computed as long, so large
            // values do not wrap. Non-numeric text throws NumberFormatException.
            long ms = Integer.parseInt(lifetime) * 1000L;
            query.setLifeTime(ms);
        }
        query.setReceiveTime(System.currentTimeMillis());
        Logger.info("Query: ---");
        Logger.debug(" DeviceId   : " + query.getDeviceId());
        Logger.debug(" RequestType: " + query.getRequestType());
        Logger.debug(" Params     : " + query.getParams());
        Logger.debug(" CommandId  : " + query.getCommandId());
        Logger.debug(" Command    : " + query.getCommand());
        Logger.debug(" Domain     : " + query.getDomain());
        Logger.debug(" Passcode   : " + (TextUtils.isEmpty(query.getPasscode()) ? "" : "****"));
        Logger.debug(" ReceiveTime: " + TimeFormats.formatIso8601(query.getReceiveTime()));
        Logger.debug(" StartTime  : " + TimeFormats.formatIso8601(query.getStartTime()));
        Logger.debug(" CreatedAt  : " + TimeFormats.formatIso8601(query.getCreatedAt()));
        Logger.debug(" LifeTime   : " + TimeFormats.formatIso8601(query.getLifeTime()));

        // A command ID already in the command log is never executed twice.
        if (CommandLog.existsCommand(context, query.getCommandId())) {
            Logger.debug("The command already exists, so it is ignored");
            return;
        }
        if (RemoveDevice.isReceivedCommand(context)) {
            Logger.debug("not startcommand, because remove device mode.");
            return;
        }

        new CommandExecuter(context).execute(query, new ICommand.CallBackListener() {
            @Override
            public void onResult(Result result) {
                processUnsentResult(context, result);
            }
        });
    }

    /**
     * Sends stored results with deletable=false. Device support is checked before each result, and
     * an exception stops the remaining sends.
     */
    private static void sendUnsentResults(final Context context) {
        try {
            List<Result> list = CommandResultDao.getAll(context);
            if (list.size() < 1) {
                return;
            }
            for (Result result : list) {
                if (DeviceSupport.isNetworkAvailable(context)) {
                    if (result != null) {
                        sendResult(context, result, false);
                    }
                }
            }
        } catch (Exception e) {
            Logger.errorWithCause("Error in processing unsent result", e);
        }
    }

    public static boolean isRecheckNeeded() {
        return ownerStatusChanged;
    }

}
