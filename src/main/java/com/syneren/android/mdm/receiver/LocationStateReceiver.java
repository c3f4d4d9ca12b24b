/*
 * On every broadcast, first runs the geofence accuracy lock check. It then raises the location
 * mode when the last-known-location policy is enabled and the device is in neither sensors-only
 * nor high-accuracy mode.
 */
package com.syneren.android.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import policy.LastKnownLocationPolicy;

import app.util.LocationUtils;
import app.util.Logger;

import geofence2.DeviceInitializer;

public class LocationStateReceiver extends BroadcastReceiver {
    private final String tag = "LocationStateReceiver";

    private void requestLocationIfNeeded(Context context) {
        // A missing policy value defaults to false, so without the policy the location mode is
        // left alone.
        if (LastKnownLocationPolicy.getLocationEnabled(context, false) &&
                !LocationUtils.isSensorsOnlyMode(context) &&
                !LocationUtils.isHighAccuracyMode(context)) {
            LocationUtils.upgradeLocationMode(context);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(tag, "onReceive()");
        DeviceInitializer initializer = new DeviceInitializer();
        initializer.checkAccuracyLock(context);
        requestLocationIfNeeded(context);
    }

}
