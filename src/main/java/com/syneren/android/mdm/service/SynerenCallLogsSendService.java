package com.syneren.android.mdm.service;

import android.content.Context;
import android.content.Intent;

import app.util.Logger;
import app.util.PrefsHelper;

/**
 * Keeps the start time of the call-log upload. RESET restarts it at the current time (after the
 * device clock was changed); CANCEL drops it when the device is removed from management.
 */
public class SynerenCallLogsSendService extends IntentServiceBase {

    private static final String ACTION_RESET = "com.syneren.android.mdm.CALL_LOGS_RESET";
    private static final String ACTION_CANCEL = "com.syneren.android.mdm.CALL_LOGS_CANCEL";

    public SynerenCallLogsSendService() {
        super(SynerenCallLogsSendService.class.getSimpleName());
    }

    public static Intent createResetIntent(Context context) {
        return new Intent(context, SynerenCallLogsSendService.class).setAction(ACTION_RESET);
    }

    public static Intent createCancelIntent(Context context) {
        return new Intent(context, SynerenCallLogsSendService.class).setAction(ACTION_CANCEL);
    }

    @Override
    protected void handleWork(Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_RESET.equals(intent.getAction())) {
            Logger.debug("call logs: reset send time");
            PrefsHelper.putLong(this, "call_logs_last_send_time", System.currentTimeMillis());
        } else if (ACTION_CANCEL.equals(intent.getAction())) {
            Logger.debug("call logs: cancel");
            PrefsHelper.removeKey(this, "call_logs_last_send_time");
        }
    }
}
