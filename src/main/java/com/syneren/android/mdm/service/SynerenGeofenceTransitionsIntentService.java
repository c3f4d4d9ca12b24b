package com.syneren.android.mdm.service;

import android.content.Intent;

import geofence2.DeviceInitializer;

public class SynerenGeofenceTransitionsIntentService extends IntentServiceBase {
    public SynerenGeofenceTransitionsIntentService() {
        super(SynerenGeofenceTransitionsIntentService.class.getSimpleName());
    }

    /**
     * A fresh DeviceInitializer handles each intent, so no state carries over between geofence
     * events.
     */
    @Override
    protected void handleWork(Intent intent) {
        DeviceInitializer initializer = new DeviceInitializer();
        initializer.onGeofenceIntent(this, intent);
    }
}
