/*
 * On every broadcast, starts the call log sending service with its reset intent; the received
 * intent is not inspected.
 */
package com.syneren.android.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syneren.android.mdm.service.SynerenCallLogsSendService;

public class DeviceTimeChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(SynerenCallLogsSendService.createResetIntent(context));
    }
}
