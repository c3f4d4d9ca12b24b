package com.syneren.android.mdm.service;

import android.content.Context;
import android.content.Intent;

import app.util.CurrentAppInfo;
import app.util.Logger;

/**
 * Lock-app monitor of the RestrictApps profile. About once a second it checks the app in front
 * against AppRestrictionManager and sends the user to the home screen when that app is
 * restricted. Runs until requestStop is called.
 */
public class BlockMonitorThread extends Thread {

    private static final long INTERVAL_MS = 1000L;

    private final Context context;
    private volatile boolean stopped = false;

    public BlockMonitorThread(Context context) {
        this.context = context.getApplicationContext();
    }

    public void requestStop() {
        stopped = true;
        interrupt();
    }

    @Override
    public void run() {
        while (!stopped) {
            CurrentAppInfo currentApp = new CurrentAppInfo(context);
            AppRestrictionManager manager = AppRestrictionManager.getInstance(context);
            if (manager.isAppRestricted(context, currentApp.getPackageName(), currentApp.getClassName())) {
                Logger.debug("blocked app: " + currentApp.getPackageName());
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(home);
            }
            try {
                Thread.sleep(INTERVAL_MS);
            } catch (InterruptedException e) {
                // requestStop interrupts the sleep; the loop condition ends the thread.
            }
        }
    }
}
