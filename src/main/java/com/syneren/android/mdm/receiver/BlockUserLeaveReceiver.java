/*
 * Minimal receiver that logs and hands off to ServiceLauncher with false as the second argument,
 * like the other receivers here. It reads nothing from the intent.
 */
package com.syneren.android.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syneren.android.mdm.service.ServiceLauncher;

import app.util.Logger;

public class BlockUserLeaveReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("start SynerenService");
        // Starts the Syneren service on every broadcast this receiver gets.
        ServiceLauncher.startSynerenService(context, false);
    }
}
