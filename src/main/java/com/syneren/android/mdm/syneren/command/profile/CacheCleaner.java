/*
 * Runs the location accuracy check from DeviceInitializer, then restarts location updates on the
 * application's geofence manager when one exists.
 */
package com.syneren.android.mdm.syneren.command.profile;

import android.content.Context;

import com.syneren.android.mdm.SynerenApplication;

import geofence2.DeviceInitializer;
import geofence.GeofenceManager;

public class CacheCleaner {

    public void clean(Context context) {
        new DeviceInitializer().checkAccuracyLock(context);
        GeofenceManager manager = SynerenApplication.instance.getGeoFence();
        if (manager != null) {
            manager.startLocationUpdates();
        }
    }
}
