package com.syneren.android.mdm.service;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import geofence2.DeviceInitializer;

public class SynerenGeofenceTransitionsJobIntentService extends JobIntentService {
    @Override
    protected void onHandleWork(Intent intent) {
        DeviceInitializer initializer = new DeviceInitializer();
        initializer.onGeofenceIntent(this, intent);
    }

    /**
     * JobIntentService requires the same job ID (100) on every enqueue for this class. Other job
     * services in the app must not use it.
     */
    public static void startGeofenceJob(Context context, Intent work) {
        enqueueWork(
                context,
                SynerenGeofenceTransitionsJobIntentService.class,
                100,
                work
        );
    }

}
