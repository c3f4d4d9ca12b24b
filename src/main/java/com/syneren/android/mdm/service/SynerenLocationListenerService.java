package com.syneren.android.mdm.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import com.syneren.android.mdm.syneren.manager.NotificationHelper;

import app.config.LocationData;
import app.prefs.LocationStore;
import app.util.DeviceCapabilities;
import app.util.LocationProvider;
import app.util.LocationUtils;
import app.util.Logger;

/**
 * Location check of the LastKnownLocation policy: while running, it receives location updates,
 * keeps the latest fix for the command reply (LocationUtils.logLocation) and stores each fix in
 * LocationStore. Started by ServiceLauncher.startLocationService.
 */
public class SynerenLocationListenerService extends Service {

    private static final long UPDATE_INTERVAL_MS = 15 * 60 * 1000L;

    private LocationProvider locationProvider;

    @Override
    public void onCreate() {
        super.onCreate();
        if (DeviceCapabilities.needsForegroundService()) {
            startForeground(ServiceLauncher.getServiceId(SynerenLocationListenerService.class.getSimpleName()),
                    NotificationHelper.createForegroundNotification(this));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (locationProvider == null) {
            Logger.debug("start location updates");
            locationProvider = new LocationProvider(this);
            locationProvider.setListener(new LocationProvider.LocationCallback() {
                @Override
                public void onLocationReceived(Location location) {
                    storeLocation(location);
                }
            });
            locationProvider.startUpdates(UPDATE_INTERVAL_MS, UPDATE_INTERVAL_MS);
        }
        return START_STICKY;
    }

    private void storeLocation(final Location location) {
        LocationUtils.logLocation(this, location);
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocationStore.insertLocation(SynerenLocationListenerService.this, new LocationData(
                        SynerenLocationListenerService.this,
                        location.getLatitude(),
                        location.getLongitude(),
                        location.getAccuracy(),
                        location.getAltitude(),
                        location.getTime(),
                        location.getProvider()));
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        if (locationProvider != null) {
            locationProvider.stopUpdates();
            locationProvider = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
