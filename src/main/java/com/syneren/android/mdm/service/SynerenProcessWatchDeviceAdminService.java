package com.syneren.android.mdm.service;

import android.app.admin.DeviceAdminService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.syneren.android.mdm.syneren.manager.NotificationHelper;

/**
 * Process watch for devices with foreground services, as a foreground DeviceAdminService: every
 * minute it starts the monitor service again if it is not running.
 */
public class SynerenProcessWatchDeviceAdminService extends DeviceAdminService {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable watch = new Runnable() {
        @Override
        public void run() {
            SynerenProcessWatchService.watchMonitorService(SynerenProcessWatchDeviceAdminService.this);
            handler.postDelayed(this, SynerenProcessWatchService.WATCH_INTERVAL_MS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(ServiceLauncher.getServiceId(SynerenProcessWatchDeviceAdminService.class.getSimpleName()),
                NotificationHelper.createForegroundNotification(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(watch);
        handler.postDelayed(watch, SynerenProcessWatchService.WATCH_INTERVAL_MS);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(watch);
        super.onDestroy();
    }
}
