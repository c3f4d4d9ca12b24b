/*
 * Reports a device violation through SdCardCleaner on every broadcast received, without checking
 * the intent's action.
 */
package com.syneren.android.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.SdCardCleaner;

public class SdMountBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SdCardCleaner.reportDeviceViolation(context);
    }
}
