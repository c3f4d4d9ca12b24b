/*
 * On each broadcast, starts SynerenSendInfoService and then asks PolicyScheduler to schedule the
 * monitoring alarm. It follows the same pattern as CommandCheckReceiver, which does this for
 * command checks.
 */
package com.syneren.android.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syneren.android.mdm.service.SynerenSendInfoService;

import app.util.PolicyScheduler;
import app.util.Logger;

public class SynerenSendInfoReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("==========================================================");
        Logger.info("CheckService...");
        context.startService(new Intent(context,SynerenSendInfoService.class));
        PolicyScheduler.scheduleMonitoringAlarm(context);
    }
}
