/*
 * Location callback that passes every fix, with no accuracy filter, to DeviceInitializer on the
 * delivering thread. It then saves the fix through LocationStore on a new background thread, one
 * thread per fix.
 */
package geofence;

import android.content.Context;
import android.location.Location;

import app.config.LocationData;
import app.prefs.LocationStore;

import app.util.LocationProvider;
import app.util.Logger;

import geofence2.DeviceInitializer;

public class MovingLocationCallback implements LocationProvider.LocationCallback {
    private Context context;

    public MovingLocationCallback(Context context) {
        this.context = context;
    }

    private void executeGeofenceFunction2(Location location) {
        Logger.debug("MovingLocationCallback", "executeGeofenceFunction()");
        new DeviceInitializer().onLocationChanged(context, location);
    }

    /**
     * Copies coordinates, accuracy, altitude, fix time and provider into a LocationData record for
     * insertion.
     */
    private void storeLocation(Location location) {
        LocationData locationData = new LocationData(
                context,
                location.getLatitude(),
                location.getLongitude(),
                location.getAccuracy(),
                location.getAltitude(),
                location.getTime(),
                location.getProvider());
        LocationStore.insertLocation(context, locationData);
    }

    @Override
    public void onLocationReceived(Location location) {
        // Expects a non-null location, since this log line reads its coordinates first.
        Logger.debug("MovingLocationCallback", "onLocationResult() - location: " + location.getLatitude() + ", " + location.getLongitude());
        executeGeofenceFunction2(location);
        new Thread(() -> storeLocation(location)).start();
    }

}
