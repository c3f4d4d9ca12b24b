/*
 * On each broadcast, starts the worker service with its ready intent, then asks PolicyScheduler to
 * schedule a later command check with backoff. The intent contents are ignored.
 */
package com.syneren.android.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syneren.android.mdm.service.SynerenWorkerService;

import app.util.PolicyScheduler;
import app.util.Logger;

public class CommandCheckReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("==========================================================");
        Logger.info("CheckService...");
        context.startService(SynerenWorkerService.createReadyIntent(context));
        PolicyScheduler.scheduleCommandCheckWithBackoff(context);
    }
}
