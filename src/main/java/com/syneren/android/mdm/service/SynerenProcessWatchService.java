package com.syneren.android.mdm.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.util.Logger;

/**
 * Process watch for devices without foreground services: every minute it starts the monitor
 * service again if it is not running.
 */
public class SynerenProcessWatchService extends Service {

    static final long WATCH_INTERVAL_MS = 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable watch = new Runnable() {
        @Override
        public void run() {
            watchMonitorService(SynerenProcessWatchService.this);
            handler.postDelayed(this, WATCH_INTERVAL_MS);
        }
    };

    /**
     * Restarts the monitor service when it is not running.
     */
    static void watchMonitorService(android.content.Context context) {
        if (!ServiceLauncher.isServiceRunning(context)) {
            Logger.debug("monitor service not running: restart");
            ServiceLauncher.startSynerenService(context, true);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(watch);
        handler.postDelayed(watch, WATCH_INTERVAL_MS);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(watch);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
