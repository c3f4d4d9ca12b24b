package com.syneren.android.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.Logger;

/**
 * Records that the device is shutting down, so that checks such as the SIM change check stop
 * reporting the SIM state that the shutdown tears down. Registered at runtime by
 * SynerenApplication.AppStatus.startShutdownReceiver.
 */
public class ShutdownReceiver extends BroadcastReceiver {

    public static volatile boolean isShuttingDown = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
            Logger.debug("device shutdown.");
            isShuttingDown = true;
        }
    }
}
