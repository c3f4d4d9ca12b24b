/*
 * Lifts a geofence-triggered device lock, but only when the device is found to be inside the
 * geofence. execute checks the geo_fence_device_lock preference, takes the current geofence and
 * its policy, and asks LocationProvider for a location on a single-thread executor.
 * onLocationResult receives that location, decides with checkGeofenceStatus, clears the lock
 * through disableLock when inside, and reports the status through PolicyReporter. The listener is
 * called from that callback, so the result may arrive after execute has returned.
 */
package com.syneren.android.mdm.syneren.command;

import android.content.Context;
import android.location.Location;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.activity.DeviceLockActivity;
import com.syneren.android.mdm.syneren.addplug.ICommand;
import com.syneren.android.mdm.syneren.addplug.Query;
import com.syneren.android.mdm.syneren.addplug.Result;
import com.syneren.android.mdm.syneren.manager.NotificationHelper;

import app.config.DeviceLockPolicy;

import app.util.DeviceOwnerUtil;
import app.util.HomeModeManager;
import app.util.LocationProvider;
import app.util.PolicyReporter;
import app.util.PrefsHelper;

import geofence.GeofenceManager;
import geofence2.DeviceInitializer;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DisableGeoFenceDeviceLock extends BaseCommand {

    public DisableGeoFenceDeviceLock(Context context) {
        super(context);
    }

    /**
     * Clears both lock flags and refreshes the lock state. When the accuracy lock was active, it
     * first reports that lock as off, using the accuracy URI from the current geofence policy.
     */
    private void disableLock() {
        boolean is_location_accuracy_lock = PrefsHelper.getBoolean(context, "location_accuracy_lock", false);
        if (is_location_accuracy_lock) {
            GeofenceManager geoFence = SynerenApplication.AppStatus.getGeoFence();
            if (geoFence != null) {
                DeviceLockPolicy settings = geoFence.getSettings();
                PolicyReporter.sendLocationAccuracyStatus(context, false, false, getCurrentTime(), "", settings.getDeviceLockParams().getAccuracyUri());
            }
        }
        // Both flags are set false before the lock state is refreshed below.
        PrefsHelper.putBoolean(context, "geo_fence_device_lock", false);
        PrefsHelper.putBoolean(context, "location_accuracy_lock", false);
        // In personal-profile-only and organisation-owned profile owner modes, the work profile
        // geofence notifications are cancelled and the app state is rebuilt; every other mode
        // refreshes the lock through DeviceLockActivity.
        if (DeviceOwnerUtil.isPersonalProfileOnly(context) || DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            NotificationHelper.cancelWorkProfileGeofenceLocationMode(context);
            NotificationHelper.cancelWorkProfileGeofenceExit(context);
            HomeModeManager.buildAppStateResult(context);
        } else {
            DeviceLockActivity.updateDeviceLock(context);
        }
    }

    /**
     * isDeviceLock is inverted before sending. Passing true (inside, lock lifted) reports false
     * for both status flags, and passing false reports true. Altitude is narrowed from double to
     * float.
     */
    private void sendDeviceLockStatus(Location location, String geoFenceName, boolean isDeviceLock) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        float altitude = (float) location.getAltitude();
        float accuracy = location.getAccuracy();
        PolicyReporter.sendGeoFenceStatus(context, !isDeviceLock, !isDeviceLock, getCurrentTime(), latitude, longitude, altitude, accuracy, geoFenceName);
    }

    private void sendDeviceLockStatusWithoutLocation(String geoFenceName) {
        // Coordinates, altitude and accuracy go out as zero, and both status flags as true, the
        // same flags as the outside-geofence case.
        PolicyReporter.sendGeoFenceStatus(context, true, true, getCurrentTime(), 0d, 0d, 0f, 0f, geoFenceName);
    }

    // this method is set for callback.
    private void onLocationResult(Query query, ICommand.CallBackListener listener, GeofenceManager geoFence, DeviceLockPolicy settings, String geoFenceName, Location location) {
        // A result is built on every branch and passed to the listener once at the end; a null
        // location counts as a failure, and only the inside case clears the lock.
        Result result;
        if (location != null) {
            boolean isInGeofence = checkGeofenceStatus(geoFence, settings, location);
            if (isInGeofence) {
                disableLock();
                sendDeviceLockStatus(location, geoFenceName, true);
                result = Result.Builder.makeSuccessResult(query, "");
            } else {
                sendDeviceLockStatus(location, geoFenceName, false);
                result = Result.Builder.makeFailedResult(query, "disable device lock failed, because there is out of geofence.");
            }
        } else {
            sendDeviceLockStatusWithoutLocation(geoFenceName);
            result = Result.Builder.makeFailedResult(query, "disable device lock failed, because of no location information");
        }
        listener.onResult(result);
    }

    private boolean checkGeofenceStatus(GeofenceManager geoFence, DeviceLockPolicy settings, Location location) {
        DeviceInitializer initializer = new DeviceInitializer();
        // The device counts as inside when the geofence manager's status equals 1 or when
        // DeviceInitializer finds the location inside the policy's geofence; the point test runs
        // in both cases.
        boolean inside = initializer.isInsideGeofence(settings, location);
        return geoFence.getStatus() == 1 || inside;
    }

    private String getCurrentTime() {
        long time = System.currentTimeMillis();
        // Formats the time as year/month/day, 24-hour hour and minute, and a numeric zone offset,
        // with the US locale so that digits do not follow the device locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm Z", Locale.US);
        return dateFormat.format(time);
    }

    @Override
    public void execute(Query query, ICommand.CallBackListener listener) {
        try {
            // With no geofence lock set there is nothing to lift, so the command succeeds without
            // checking location.
            if (PrefsHelper.getBoolean(context, "geo_fence_device_lock", false)) {
                GeofenceManager geoFence = SynerenApplication.AppStatus.getGeoFence();
                if (geoFence != null) {
                    DeviceLockPolicy settings = geoFence.getSettings();
                    String geoFenceName = settings.getDeviceLockParams().getUri();
                    LocationProvider provider = new LocationProvider(context);
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    // The lambda captures the geofence, policy and name read here, so the callback
                    // uses these objects even if the application's geofence is replaced meanwhile.
                    provider.getLastKnownLocation2(0L, location -> onLocationResult(query, listener, geoFence, settings, geoFenceName, location), executor);
                } else {
                    // A missing geofence manager is reported with the same message as a missing
                    // location.
                    listener.onResult(Result.Builder.makeFailedResult(query, "disable device lock failed, because of no location information"));
                }
            } else {
                listener.onResult(Result.Builder.makeSuccessResult(query, ""));
            }
        } catch (Exception e) {
            listener.onResult(Result.Builder.makeFailedResult(query, e.getMessage()));
        }
    }
}
