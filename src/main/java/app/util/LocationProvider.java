/*
 * Supplies device locations either through the Play services fused provider or, when those
 * services are unavailable, through the platform LocationManager. The choice is made once in the
 * constructor, and only the matching client is created. getLastKnownLocation2 does a one-shot
 * lookup of cached fixes and hands the chosen fix, or null, to the callback passed in.
 * startUpdates and stopUpdates manage continuous updates on the main looper, and those fixes go to
 * the listener set with setListener.
 */
package app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class LocationProvider {

    private final String tag = LocationProvider.class.getSimpleName();

    private final boolean useFusedProvider;

    private Context context;
    /**
     * The three built-in providers whose cached fixes must pass the age check in isLocationFresh;
     * fixes from any other provider skip that check.
     */
    private final List providers = new ArrayList<>(Arrays.asList(LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER,
            LocationManager.PASSIVE_PROVIDER));

    /**
     * Forwards each platform fix to whatever listener is set at that moment; with no listener set,
     * the fix is dropped.
     */
    private LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Logger.debug(tag, "LocationListener#onLocationChanged()");
            if (listener != null) {
                listener.onLocationReceived(location);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            Logger.debug(tag, "LocationListener#onProviderDisabled()");
            Logger.verbose(tag, "LocationListener#onProviderDisabled() - provider: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Logger.debug(tag, "LocationListener#onProviderEnabled()");
            Logger.verbose(tag, "LocationListener#onProviderEnabled() - provider: " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Logger.debug(tag, "LocationListener#onStatusChanged()");
        }

    };

    private FusedCallback fusedCallback = new FusedCallback();

    /**
     * Fused-path counterpart of platformListener: it logs the fix and forwards the batch's last
     * location to the current listener.
     */
    private class FusedCallback extends com.google.android.gms.location.LocationCallback {
        @Override
        public void onLocationAvailability(LocationAvailability availability) {
            Logger.debug(tag, "FusedLocationProviderCallback#onLocationAvailability()");
            Logger.verbose("  isLocationAvailable  : " + availability.isLocationAvailable());
        }

        @Override
        public void onLocationResult(LocationResult locationResult) {
            Logger.debug(tag, "FusedLocationProviderCallback#onLocationResult()");

            Location location = locationResult.getLastLocation();
            Logger.verbose("  Latitude  : " + location.getLatitude());
            Logger.verbose("  Longitude : " + location.getLongitude());
            Logger.verbose("  Altitude  : " + location.getAltitude());
            Logger.verbose("  Accuracy  : " + location.getAccuracy());
            Logger.verbose("  Time      : " + new Date(location.getTime()));


            if (LocationProvider.this.listener != null) {
                LocationProvider.this.listener.onLocationReceived(location);
            }
        }
    }

    private FusedLocationProviderClient fusedClient;

    private LocationManager locationManager;

    private LocationCallback listener;

    /**
     * Play services availability is checked only here, so useFusedProvider and the non-null client
     * never change for this instance.
     */
    public LocationProvider(Context context) {
        this.context = context;

        // check availability of google play services.
        if (AppUtil.isPlayServicesAvailable(this.context)) {
            this.useFusedProvider = true;
            fusedClient = LocationServices.getFusedLocationProviderClient(this.context);
        } else {
            this.useFusedProvider = false;
            locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        }
    }

    private Location filterLatestLocation2(List locations) {

        Logger.debug(tag, "filterLatestLocation()");
        // Within a two-minute window (120,000 ms) the more accurate fix wins; outside it, the
        // newer fix wins.
        final int margin = 2;
        Location target = null;

        for (Location l : (List<Location>) locations) {
            // Example: with target at 0 ms and accuracy 50, an l at 60,000 ms with accuracy 20 is
            // inside the window, and 50 < 20 is false, so l replaces it. An l at 200,000 ms with
            // accuracy 100 is outside the window and newer, so it replaces it too. Equal accuracy
            // also replaces, so the later list element wins ties.
            if (target == null
                    || ((Math.abs(target.getTime() - l.getTime()) < (60 * 1000 * margin))
                    ? !(target.getAccuracy() < l.getAccuracy()) : target.getTime() < l.getTime())) {
                target = l;
            }
        }

        // An empty list returns null.
        return target;
    }

    private boolean isLocationFresh(String provider, Location location, long expirationTime) {
        if (location == null) {
            return false;
        }

        if (providers.contains(provider)) {
            // listed provider: check the age
            return System.currentTimeMillis() - location.getTime() <=  expirationTime;

        } else {
            // other providers are always accepted
            return true;
        }
    }

    private boolean isLocationEnabled(Context context) {
        // LOCATION_MODE_OFF is also the default, so a missing setting counts as disabled.
        return Settings.Secure.getInt(context.getContentResolver(),
            Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF;
    }

    private void deliverLocation(LocationCallback listener, List locations) {
        listener.onLocationReceived(filterLatestLocation2(locations));
    }

    /**
     * The cached fused location is read once, and both completion and cancellation run on the
     * executor and call the listener. Without a fused client, the listener gets null at once on
     * the calling thread.
     */
    private void requestFusedLocation(LocationCallback listener, ExecutorService executor) {
        if (fusedClient == null) {
            listener.onLocationReceived(null);
            return;
        }

        fusedClient.getLastLocation()
        .addOnCompleteListener(executor, task -> onFusedLocationComplete(listener, task))
        .addOnCanceledListener(executor, () -> onFusedLocationCanceled(listener));
    }

    private void requestManagerLocation(long expirationTime, LocationCallback listener, ExecutorService executor) {

        List location2 = new ArrayList<Location>();

        List providers = null;

        try {
            // Only enabled providers are asked. A SecurityException stops the loop, but any fixes
            // collected before it are still delivered.
            providers = locationManager.getProviders(true);
            for (String provider : (List<String>) providers) {
                Location l = locationManager.getLastKnownLocation(provider);

                if (isLocationFresh(provider, l, expirationTime)) {
                    location2.add(l);
                }
            }

        } catch (SecurityException e) {
            Logger.errorWithTag(tag, "getEnableLocationsUsingLocationManager() SecurityException", e);
        }

        // Delivery always goes through the executor, even when no fix passed; in that case the
        // listener receives null.
        executor.execute(() -> deliverLocation(listener, location2));

        return;
    }

    private void onFusedLocationComplete(LocationCallback listener, Task<Location> task) {
        Logger.debug(tag, "getEnableLocationsUsingFusedLocationProviderClient() - OnCompleteListener()");

        // A failed task gives null. A successful one wraps its result, which may be null, in a
        // list of at most one element so the same filter applies.
        if (task.isSuccessful()) {
            Logger.debug(tag, "getEnableLocationsUsingFusedLocationProviderClient() - OnCompleteListener() succeed");
            List location2 = new ArrayList<Location>();

            if (task.getResult() != null) {
                location2.add(task.getResult());
            }

            listener.onLocationReceived(filterLatestLocation2(location2));

        } else {
            Logger.debug(tag, "getEnableLocationsUsingFusedLocationProviderClient() - OnCompleteListener() failure");
            listener.onLocationReceived(null);
        }
    }

    private void onFusedLocationCanceled(LocationCallback listener) {
        Logger.debug(tag, "getEnableLocationsUsingFusedLocationProviderClient() - OnCanceledListener()");
        listener.onLocationReceived(null);
    }

    private void stopFusedUpdates() {
        // This guard makes stopping a no-op when no fused client exists.
        if ((this.fusedClient == null) ||(this.fusedCallback == null)) {
            return;
        }

        this.fusedClient.removeLocationUpdates(this.fusedCallback);
    }

    private void stopManagerUpdates() {
        if ((this.locationManager == null) || (this.platformListener == null)) {
            return;
        }

        this.locationManager.removeUpdates(this.platformListener);
    }

    @SuppressLint("MissingPermission")
    private void startFusedUpdates(long interval, long fastestInterval) {
        if (fusedClient == null)
            return;

        LocationRequest request = new LocationRequest();
        // interval is the requested update rate and fastestInterval the shortest gap between
        // callbacks; high accuracy priority is requested, and callbacks run on the main looper.
        request.setInterval(interval).setFastestInterval(fastestInterval).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        fusedClient.requestLocationUpdates(request, fusedCallback,
                                  Looper.getMainLooper());
    }

    private void startManagerUpdates(long minTime) {
        if (locationManager == null)
            return;

        List<String> availableProviders = locationManager.getProviders(true);

        if (availableProviders.size() <= 0)
            return;

        try {
            // Each enabled provider is registered with minTime and a minimum distance of 0, so any
            // movement qualifies; a SecurityException skips the remaining providers.
            for (String provider : availableProviders) {
                // ロケーション更新リクエスト
                locationManager.requestLocationUpdates(provider,
                                                            minTime,
                                                            0,
                                                            platformListener,
                                                            Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            Logger.errorWithTag(tag, "requestLocationUpdatesUsingLocationManager() - SecurityException", e);
        }
    }


    public void getLastKnownLocation2(
            long expirationTime, LocationCallback listener, ExecutorService executor) {

        // As device owner, the app tries to switch the location mode to high accuracy if it is
        // off; a failure is logged and the lookup continues.
        if (DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
            try {
                if (!isLocationEnabled(context)) {
                    DeviceOwnerUtil.setLocationMode(context, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
                }
            } catch (Exception e) {
                Logger.errorWithTag(tag, "getLastKnownLocation() - setLocationMode error", e);
            }
        }

        // Without fine location permission this returns without ever calling the listener, so a
        // caller waiting on it gets no callback.
        if (RequiredSettingsChecker.isPermissionDenied(this.context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Logger.debug(tag, "getLastKnownLocation() - permission denied " +
                    Manifest.permission.ACCESS_FINE_LOCATION);
            return;
        }

        if (this.useFusedProvider) {
            requestFusedLocation(listener, executor);

        } else {
            requestManagerLocation(expirationTime, listener, executor);
        }

        return;
    }

    public void stopUpdates() {
        if (this.useFusedProvider) {
            stopFusedUpdates();
        } else {
            stopManagerUpdates();
        }

        return;
    }

    @SuppressLint("MissingPermission")
    public void startUpdates(long interval, long minTime) {
        if (this.useFusedProvider) {
            startFusedUpdates(interval, minTime);
        } else {
            startManagerUpdates(minTime);
        }
    }

    /**
     * Only continuous updates use this listener; one-shot lookups use the callback passed to
     * getLastKnownLocation2.
     */
    public void setListener(LocationCallback listener) {
        this.listener = listener;
    }

    public interface LocationCallback {
        void onLocationReceived(Location location);
    }

}
