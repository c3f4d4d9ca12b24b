package geofence2;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.activity.DeviceLockActivity;
import com.syneren.android.mdm.syneren.manager.NotificationHelper;

import app.config.DeviceLockPolicy;
import app.config.GeoFenceDeviceLock;
import app.config.GeoPoint;
import app.config.GeoSite;

import geofence.GeofenceManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import app.util.PrefsHelper;
import app.util.DeviceOwnerUtil;
import app.util.DeviceCapabilities;
import app.util.HomeModeManager;
import app.util.LocationProvider;
import app.util.LocationUtils;
import app.util.Logger;
import app.util.PolicyReporter;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Checks the device location against the configured geofence and locks or unlocks the device.
 */
public class DeviceInitializer implements GeoFenceStarter {

    /**
     * Each call creates a new single-thread executor, and the location callback runs on it.
     */
    private void startLocationUpdates(Context context) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        LocationProvider provider = new LocationProvider(context);
        // The result goes through onLocationChanged, which chooses the lock or unlock path from
        // the stored flag.
        provider.getLastKnownLocation2(0L, location -> onLocationUpdate(context, location), executor);
    }

    private void onLocationUpdate(Context context, Location location) {
        onLocation(context, location);
    }

    @Override
    public void start(Context context) {
        boolean enabled = PrefsHelper.getBoolean(context, "geo_fence_enabled", false);
        if (!enabled) {
            return;
        }

        startLocationUpdates(context);
    }

    private void handleLocation(
            Context context,
            GeofenceManager manager,
            Location location
    ) {
        if (location == null) {
            return;
        }

        DeviceLockPolicy policy = manager.getSettings();
        if (policy == null) {
            return;
        }

        GeoFenceDeviceLock lock = policy.getDeviceLockParams();
        if (lock == null) {
            return;
        }

        // Inside a fence, the fix must pass the accuracy check before unlock handling. Locking
        // outside a fence skips this check.
        if (isInsideGeofence(policy, location)) {
            if (!manager.isAccuracyAcceptable(location.getAccuracy())) {
                return;
            }
            handleFenceExit(context, lock, location);
        } else {
            lockDevice(context, lock, location);
        }
    }

    private void handleLocationUpdate(
            Context context, GeofenceManager geofenceManager, Location location) {

        DeviceLockPolicy policy = geofenceManager.getSettings();
        if (policy == null) {
            return;
        }

        GeoFenceDeviceLock lock = policy.getDeviceLockParams();
        if (lock == null) {
            return;
        }

        // Status 1 takes the unlock path and 2 the lock path. Any other status does nothing.
        if (geofenceManager.getStatus() == 1) {
            if (!geofenceManager.isAccuracyAcceptable(location.getAccuracy())) {
                return;
            }

            handleFenceExit(context, lock, location);
        } else if (geofenceManager.getStatus() == 2) {
            lockDevice(context, lock, location);
        }
    }

    private void onLocation(Context context, Location location) {
        onLocationChanged(context, location);
    }

    private void handleFenceExit(
            Context context,
            GeoFenceDeviceLock lock,
            Location location
    ) {
        // The flag is read before it is cleared, so the log records only an actual unlock.
        boolean deviceLocked = PrefsHelper.getBoolean(context, "geo_fence_device_lock", false);

        // Without auto-unlock the device stays locked. Only a log is sent, and only if it was
        // locked.
        if (lock.getAutoUnlock()) {
            PrefsHelper.putBoolean(context, "geo_fence_device_lock", false);

            // Profile-only and org-owned profile-owner setups use the notification and app-state
            // path. Other devices refresh DeviceLockActivity.
            if (DeviceOwnerUtil.isPersonalProfileOnly(context) ||
                    DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
                NotificationHelper.cancelWorkProfileGeofenceExit(context);
                HomeModeManager.buildAppStateResult(context);
            } else {
                DeviceLockActivity.updateDeviceLock(context);
            }

            if (deviceLocked) {
                sendLog(context, location, lock.getUri(), false, false);
            }
        } else {
            if (deviceLocked) {
                sendLog(context, location, lock.getUri(), false, true);
            }
        }
    }

    /**
     * A matching Wi-Fi network exempts the device, even outside every fence.
     */
    private void lockDevice(Context context, GeoFenceDeviceLock lock, Location location) {
        GeoFenceCondition condition = new WifiCondition(context, lock);
        if (condition.isEnabled()) {
            if (condition.matchesWifi()) {
                return;
            }
        }

        // The locked flag is stored before the UI is updated and before logging.
        PrefsHelper.putBoolean(context, "geo_fence_device_lock", true);

        if (DeviceOwnerUtil.isPersonalProfileOnly(context) ||
                DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            NotificationHelper.notifyWorkProfileGeofenceExit(context);
            HomeModeManager.buildAppStateResult(context);
        } else {
            DeviceLockActivity.updateDeviceLock(context);
        }

        // enter=true, lock=true.
        sendLog(context, location, lock.getUri(), true, true);
    }

    public void onGeofenceIntent(Context context, Intent intent) {
        boolean enabled = PrefsHelper.getBoolean(context, "geo_fence_enabled", false);
        if (!enabled) {
            return;
        }

        if (!DeviceOwnerUtil.isDeviceManaged(context)) {
            return;
        }

        GeofencingEvent geofenceEvent = GeofencingEvent.fromIntent(intent);
        if (geofenceEvent == null) {
            return;
        }

        if (geofenceEvent.getTriggeringLocation() == null) {
            return;
        }

        GeofenceManager geofenceManager = SynerenApplication.AppStatus.getGeoFence();
        if (geofenceManager == null) {
            return;
        }

        // Fence states are updated for every triggering fence before handleLocationUpdate reads
        // the status.
        List<Geofence> list = geofenceEvent.getTriggeringGeofences();
        if (list != null) {
            for (Geofence fence : list) {
                geofenceManager.updateFenceState(fence.getRequestId(), geofenceEvent.getGeofenceTransition());
            }
        }

        Location location = geofenceEvent.getTriggeringLocation();
        if (location == null) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            LocationProvider provider = new LocationProvider(context);
            provider.getLastKnownLocation2(0L, location1 ->
                    onGeofenceLocation(context, geofenceManager, location1), executor);
        } else {
            handleLocationUpdate(context, geofenceManager, location);
        }
    }

    private void onGeofenceLocation(Context context, GeofenceManager manager, Location location) {
        handleLocation(context, manager, location);
    }

    public void onLocationChanged(Context context, Location location) {
        boolean deviceLocked = PrefsHelper.getBoolean(context, "geo_fence_device_lock", true);

        if (deviceLocked) {
            unlockGeofence2(context, location);
        } else {
            lockGeofence2(context, location);
        }
    }

    private void sendLog(
            Context context, Location location, String accuracyUri, boolean enter, boolean lock) {

        // A null location is reported with all four values as zero.
        double lat = 0;
        double lng = 0;
        float alt = 0;
        float acc = 0;

        if (location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();
            alt = (float) location.getAltitude();
            acc = location.getAccuracy();
        }

        long now = System.currentTimeMillis();
        // Minute precision with a zone offset in the default time zone. Locale.US keeps the digits
        // and format stable.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm Z", Locale.US);
        String time = format.format(now);

        PolicyReporter.sendGeoFenceStatus(context, enter, lock, time, lat, lng, alt, acc, accuracyUri);
    }

    public void lockGeofence2(Context context, Location location) {
        boolean deviceLocked = PrefsHelper.getBoolean(context, "geo_fence_device_lock", true);
        if (deviceLocked) {
            return;
        }

        GeofenceManager geofenceManager = SynerenApplication.AppStatus.getGeoFence();
        if (geofenceManager == null) {
            return;
        }

        DeviceLockPolicy policy = geofenceManager.getSettings();
        if (policy == null) {
            return;
        }

        GeoFenceDeviceLock lock = policy.getDeviceLockParams();
        if (lock == null) {
            Logger.debug("I3GeoFence#lockGeofence() - nothing geofence device lock data");
            return;
        }

        // The Wi-Fi check comes before the location check, so a matching network prevents locking
        // even without a location.
        GeoFenceCondition condition = new WifiCondition(context, lock);
        if (condition.isEnabled()) {
            if (condition.matchesWifi()) {
                return;
            }
        }

        // Without a location the device is never locked here.
        if (location == null) {
            return;
        }

        if (isInsideGeofence(policy, location)) {
            Logger.debug("I3GeoFence#lockGeofence() - in the geofence");
            return;
        }

        // The flag is set only after every check has passed.
        PrefsHelper.putBoolean(context, "geo_fence_device_lock", true);

        if (DeviceOwnerUtil.isPersonalProfileOnly(context) ||
                DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            NotificationHelper.notifyWorkProfileGeofenceExit(context);
            HomeModeManager.buildAppStateResult(context);
        } else {
            DeviceLockActivity.updateDeviceLock(context);
        }

        sendLog(context, location, lock.getUri(), true, true);

        Logger.debug("I3GeoFence#lockGeofence() - lock");
    }

    public void unlockGeofence2(Context context, Location location) {
        boolean deviceLocked = PrefsHelper.getBoolean(context, "geo_fence_device_lock", false);
        if (!deviceLocked) {
            return;
        }

        GeofenceManager geofenceManager = SynerenApplication.AppStatus.getGeoFence();
        if (geofenceManager == null) {
            return;
        }

        DeviceLockPolicy policy = geofenceManager.getSettings();
        if (policy == null) {
            return;
        }

        GeoFenceDeviceLock lock = policy.getDeviceLockParams();
        if (lock == null) {
            Logger.debug("I3GeoFence#unlockGeofence() - nothing geofence device lock data");
            return;
        }

        // A Wi-Fi match unlocks even when the location is null or outside every fence.
        GeoFenceCondition condition = new WifiCondition(context, lock);
        if (condition.isEnabled()) {
            if (condition.matchesWifi()) {
                unlockDevice(context, lock, location);
                return;
            }
        }

        // A null location leaves the device locked.
        if (location != null) {
            if (isInsideGeofence(policy, location)) {
                unlockDevice(context, lock, location);
            } else {
                Logger.debug("I3GeoFence#unlockGeofence() - not in the geofence");
            }
        }
    }

    private void unlockDevice(Context context, GeoFenceDeviceLock lock, Location location) {
        boolean autoUnlock = lock.getAutoUnlock();
        if (autoUnlock) {
            PrefsHelper.putBoolean(context, "geo_fence_device_lock", false);

            if (DeviceOwnerUtil.isPersonalProfileOnly(context) ||
                    DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
                NotificationHelper.cancelWorkProfileGeofenceExit(context);
                HomeModeManager.buildAppStateResult(context);
            } else {
                DeviceLockActivity.updateDeviceLock(context);
            }
        }

        // lock is true when auto-unlock is off, meaning the device stays locked. The log is sent
        // either way.
        sendLog(context, location, lock.getUri(), false, !autoUnlock);
        Logger.debug("I3GeoFence", "unlockGeofence() - unlock");
    }

    /**
     * A null site list counts as inside, so the device is never locked. An empty list counts as
     * outside. A point matches only when the distance is strictly under its radius. Example: 150 m
     * from a point with a 200 m radius is inside.
     */
    public boolean isInsideGeofence(DeviceLockPolicy policy, Location location) {
        boolean result = false;
        List<GeoSite> sites = policy.getGeoSites();
        if (sites == null) {
            return true;
        }

        for (GeoSite site : sites) {
            for (GeoPoint point : (List<GeoPoint>) site.getPoints()) {
                Location geofence = new Location("");
                geofence.setLatitude(point.getLatitude());
                geofence.setLongitude(point.getLongitude());

                float distance = location.distanceTo(geofence);
                if (distance < point.getRadius()) {
                    return true;
                }
            }
        }

        return result;
    }

    public void checkAccuracyLock(Context context) {
        boolean enabled = PrefsHelper.getBoolean(context, "geo_fence_enabled", false);
        if (!enabled) {
            return;
        }

        GeofenceManager geofenceManager = SynerenApplication.AppStatus.getGeoFence();
        if (geofenceManager == null) {
            return;
        }

        DeviceLockPolicy policy = geofenceManager.getSettings();
        if (policy == null) {
            return;
        }

        GeoFenceDeviceLock lock = policy.getDeviceLockParams();
        if (lock == null) {
            return;
        }

        // Legacy devices skip the accuracy lock entirely.
        if (DeviceCapabilities.isLegacyDevice()) {
            return;
        }

        // location_accuracy_lock records an active accuracy lock. It is released once
        // high-accuracy mode is back.
        if (lock.getLocationAccuracy()) {
            boolean locked = PrefsHelper.getBoolean(context, "location_accuracy_lock", false);
            if (locked) {
                if (LocationUtils.isHighAccuracyMode(context)) {
                    // Unlock trigger
                    lockByAccuracy(context, false,
                            geofenceManager.getSettings().getDeviceLockParams().getAccuracyUri());
                }
            } else {
                if (!LocationUtils.isHighAccuracyMode(context)) {
                    if (LocationUtils.isSensorsOnlyMode(context)) {
                        // Lock trigger
                        lockByAccuracy(context, true,
                                geofenceManager.getSettings().getDeviceLockParams().getAccuracyUri());
                    } else {
                        // Not sensors-only: the mode is set to 3, then checked again. The lock
                        // applies only if high accuracy is still off. Sensors-only mode locks
                        // without this attempt.
                        DeviceOwnerUtil.setLocationMode(context, 3);
                        if (!LocationUtils.isHighAccuracyMode(context)) {
                            // Lock trigger
                            lockByAccuracy(context, true,
                                    geofenceManager.getSettings().getDeviceLockParams().getAccuracyUri());
                        }
                    }
                }
            }
        }
    }

    private void lockByAccuracy(Context context, boolean enabled, String uri) {
        // The flag is stored before the UI update and before the report.
        PrefsHelper.putBoolean(context, "location_accuracy_lock", enabled);

        if (DeviceOwnerUtil.isPersonalProfileOnly(context) ||
                DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            if (enabled) {
                NotificationHelper.notifyWorkProfileGeofenceLocationMode(context);
            } else {
                NotificationHelper.cancelWorkProfileGeofenceLocationMode(context);
            }
            HomeModeManager.buildAppStateResult(context);
        } else {
            DeviceLockActivity.updateDeviceLock(context);
        }

        long now = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm Z", Locale.US);
        String time = format.format(now);

        String currentMode = LocationUtils.getLocationModeName(context);

        // enabled is passed for both booleans, so lock state and report state always agree.
        PolicyReporter.sendLocationAccuracyStatus(context, enabled, enabled, time, currentMode, uri);
    }
}
