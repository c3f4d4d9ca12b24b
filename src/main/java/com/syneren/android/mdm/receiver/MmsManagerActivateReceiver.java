package com.syneren.android.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syneren.android.mdm.syneren.manager.NotificationHelper;

import app.util.Logger;

/**
 * Receives MMS_MANAGER_ACTIVATE, which MmsManager sends once the MMS app has been started again
 * after a re-authentication, and lets the MMS screens refresh their status.
 */
public class MmsManagerActivateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("MMS manager activated.");
        NotificationHelper.sendMmsInfoUpdate(context);
    }
}
