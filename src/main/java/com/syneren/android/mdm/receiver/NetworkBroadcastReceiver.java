/*
 * Handles connectivity broadcasts. Every broadcast with an action logs the extras and starts
 * InfoSendService. When the active network or the intent's otherNetwork is connected, it also
 * sends a result intent to the worker service, may restart WorkSmart, and starts a command check
 * when one is pending or the last is over a day old.
 */
package com.syneren.android.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import policy.CommandPolling;

import com.syneren.android.mdm.syneren.WorkSmartManager;
import com.syneren.android.mdm.service.SynerenWorkerService;
import com.syneren.android.mdm.service.InfoSendService;

import app.config.ScheduleRule;

import app.util.DeviceOwnerUtil;
import app.util.Logger;

public class NetworkBroadcastReceiver extends BroadcastReceiver {

    /**
     * Ignores both parameters beyond the context and asks ConnectivityManager for the default
     * network; the result is null when none is active.
     */
    public NetworkInfo getActiveNetwork(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null || intent.getAction() == null) return;
        String action = intent.getAction();
        boolean noConnectivity = intent.getBooleanExtra("noConnectivity", false);

        Logger.debug("-----------" + action);
        Logger.debug("-----EXTRA_EXTRA_INFO------" + intent.getStringExtra("extraInfo"));
        Logger.debug("-----EXTRA_IS_FAILOVER------" + intent.getBooleanExtra("isFailover", false));
        Logger.debug("-----EXTRA_NO_CONNECTIVITY------" + noConnectivity);
        Logger.debug("-----EXTRA_OTHER_NETWORK_INFO------" + intent.getParcelableExtra("otherNetwork"));
        Logger.debug("-----EXTRA_REASON------" + intent.getStringExtra("reason"));

        context.startService(new Intent(context, InfoSendService.class));

        NetworkInfo activeNetwork = getActiveNetwork(context, intent);
        NetworkInfo otherInfo = intent.getParcelableExtra("otherNetwork");
        // Either network counts, so a connected otherNetwork from the broadcast enables the work
        // even when the active lookup returns null.
        if ((activeNetwork != null && activeNetwork.isConnected()) || (otherInfo != null && otherInfo.isConnected())) {
            // has internet connection
            context.startService(SynerenWorkerService.createResultIntent(context));
            long currentTime = System.currentTimeMillis();
            long commandCheckLastTime = CommandPolling.getCommandCheckLastTime(
                    context, System.currentTimeMillis());
            ScheduleRule settings = WorkSmartManager.getInstance().getSettings(context);
            // WorkSmart restarts only when all of these hold: this is a device owner app, settings
            // exist, refreshIfWaitingUpdate returns false, more than 86,400,000 ms have passed
            // since updatedAt, and WorkSmart is active. Short-circuiting means
            // refreshIfWaitingUpdate is never called for non-owners or missing settings.
            if (DeviceOwnerUtil.isDeviceOwnerApp2(context)
                    && settings != null
                    && !WorkSmartManager.getInstance().refreshIfWaitingUpdate(context)
                    && currentTime > settings.getUpdatedAt() + 24 * 60 * 60 * 1000
                    && WorkSmartManager.isWorkSmartActive(context)) {
                WorkSmartManager.getInstance().startWorkSmartService(context);
            }
            // The check starts when the worker service flags a recheck or the last check is more
            // than 86,400,000 ms old, for example 86,400,001 ms ago.
            if (SynerenWorkerService.isRecheckNeeded()
                    || currentTime > (commandCheckLastTime + 24 * 60 * 60 * 1000)) {
                context.startService(SynerenWorkerService.createReadyIntent(context));
            }

        }
    }
}
