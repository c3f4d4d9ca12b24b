/*
 * Handles push messages delivered by PushManager. Each message starts the Syneren service, then
 * the intent extras are read as a command: RequestType and Params go into a Query, and
 * CommandExecuter runs it, with each result written to the command log. When no command is found,
 * the worker service gets a ready intent instead. Push errors are answered only with a UI update
 * broadcast.
 */
package com.syneren.android.mdm.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.syneren.android.mdm.syneren.addplug.CommandExecuter;
import com.syneren.android.mdm.syneren.addplug.ICommand;
import com.syneren.android.mdm.syneren.addplug.Query;
import com.syneren.android.mdm.syneren.addplug.Result;
import com.syneren.android.mdm.service.SynerenWorkerService;
import com.syneren.android.mdm.service.ServiceLauncher;

import app.prefs.CommandLog;

import reflect.PushManager;

import app.util.Logger;

public class SynerenPushReceiver implements PushManager.PushMessageListener {
    private Context mContext;

    public SynerenPushReceiver(final Context context) {
        this.mContext = context;
    }

    /**
     * Returns true whenever a non-empty RequestType extra was found, even if building or running
     * the command threw, because the exception is only logged. It returns false for a null intent,
     * missing extras or an empty request type, and onMessage then falls back to the worker
     * service.
     */
    private boolean processPayload(final Context context, final Intent intent) {
        if (intent == null)
            return false;

        Bundle bundle = intent.getExtras();
        boolean lastMsgProcessed = false;
        if (bundle != null) {
            String command = bundle.getString("RequestType");
            if (!TextUtils.isEmpty(command)) {
                try {
                    Query query = new Query();
                    query.setRequestType(command);
                    query.setParams(bundle.getString("Params"));
                    CommandExecuter commandExecuter = new CommandExecuter(context);
                    commandExecuter.execute(query, new ICommand.CallBackListener() {
                        @Override
                        public void onResult(Result result) {
                            // Each Result passed to the callback is stored with the same context
                            // the command ran with.
                            CommandLog.insertResultLog(context, result);
                        }
                    });
                } catch (Exception e) {
                    Logger.errorWithCause("receiver ex", e);
                }
                lastMsgProcessed = true;
            }
        }
        return lastMsgProcessed;
    }

    @Override
    public void onMessage(final Intent intent) {
        Logger.debug("#################################");
        Logger.debug("## PUSH Message Receive          ");
        Logger.debug("#################################");
        // The Syneren service is started on every push, before the payload is examined.
        ServiceLauncher.startSynerenService(mContext, false);
        // A command taken from the payload ends handling here, so the worker service is only asked
        // to check for work when the push carried no command.
        if (processPayload(mContext, intent)) {
            return;
        }
        mContext.startService(SynerenWorkerService.createReadyIntent(mContext));
    }

    @Override
    public void onError(String errorId) {
        // The errorId is not used; every error produces the same UI update broadcast.
        Intent  intent = new Intent("com.syneren.android.mdm.UPDATE_UI");
        mContext.sendBroadcast(intent);
    }
}
