/*
 * Forwards every received intent unchanged to the geofence transitions job service through
 * startGeofenceJob, so the processing happens there.
 */
package com.syneren.android.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syneren.android.mdm.service.SynerenGeofenceTransitionsJobIntentService;

public class SynerenGeofenceBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SynerenGeofenceTransitionsJobIntentService.startGeofenceJob(context, intent);
    }
}
