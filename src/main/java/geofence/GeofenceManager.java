/*
 * Turns a geofence policy into Play services geofences and tracks the last transition of each
 * fence. The constructor calls registerGeofences, which reads the policy from the given JSON or,
 * when that is empty, from the stored geofencing profile. It registers one circular fence per site
 * point under a single PendingIntent and starts location updates that pass accurate fixes to
 * DeviceInitializer. updateFenceState records transitions by request id and getStatus sums them
 * up. resetGeofences and removeGeofences unregister the PendingIntent and clear the list so
 * registration can run again.
 */
package geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.model.ProfileTable;
import com.syneren.android.mdm.receiver.SynerenGeofenceBroadcastReceiver;
import com.syneren.android.mdm.service.SynerenGeofenceTransitionsIntentService;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import app.config.DeviceLockPolicy;
import app.config.GeoPoint;
import app.config.GeoSite;
import app.config.ProfileData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import app.util.DeviceCapabilities;
import app.util.LocationProvider;
import app.util.Logger;

import geofence2.DeviceInitializer;

import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceManager {
    private Context context;
    private GeofencingClient geofencingClient;
    private LocationProvider locationClient;
    private LocationProvider.LocationCallback locationListener;
    /**
     * Fences built from the current policy; while this list is non-empty, registerGeofences does
     * nothing.
     */
    private List geofences = new LinkedList();
    private PendingIntent pendingIntent;
    /**
     * Maps each request id to its last transition type; new fences start at 1, the Geofence enter
     * value.
     */
    private HashMap fenceStates = new HashMap();
    private DeviceLockPolicy geofenceConfig;

    public GeofenceManager(Context context, String geofenceJson) {
        this.context = context;
        this.geofencingClient = LocationServices.getGeofencingClient(context);
        registerGeofences(geofenceJson);
    }

    /**
     * Returns the first content item whose param parses as a policy; empty or malformed params are
     * skipped, and null comes back when there is no profile or no usable item.
     */
    private DeviceLockPolicy loadSettingsFromStorage() {
        ProfileData profile = ProfileTable.getProfileByType(context, ProfileTable.ProfileType.GEO_FENCING_SETTING.getStoreValue());
        if (profile == null) {
            return null;
        }
        List contents = profile.getContents();
        Iterator it = contents.iterator();
        while (it.hasNext()) {
            String param = ((ProfileContentItem)it.next()).getParam();
            if (!TextUtils.isEmpty(param)) {
                try {
                    return DeviceLockPolicy.fromJson(new JSONObject(param));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private void registerGeofences(String geofenceJson)
    {
        if (!this.geofences.isEmpty()) {
            return;
        }

        if (!TextUtils.isEmpty(geofenceJson)) {
            try {
                if (TextUtils.isEmpty(geofenceJson)) {
                    return;
                }
                geofenceConfig = DeviceLockPolicy.fromJson(new JSONObject(geofenceJson));
            } catch (JSONException e) {
                // On a parse error geofenceConfig keeps its previous value, which is null on first
                // use.
                Logger.error(e.getMessage());
            }
        }else{
            geofenceConfig = loadSettingsFromStorage();
        }

        if (geofenceConfig == null) {
            return;
        }
        // States are rebuilt from scratch so ids from an older policy do not linger.
        fenceStates.clear();
        Iterator it = geofenceConfig.getGeoSites().iterator();
        while (it.hasNext()) {
            GeoSite geoSite = (GeoSite)it.next();
            int count = 0;
            for (GeoPoint geoPoint : (List<GeoPoint>) geoSite.getPoints()) {
                count += 1;
                // Ids are the site name plus a 1-based point index, so site "HQ" with two points
                // gives "HQ1" and "HQ2"; the counter restarts for each site.
                String fenceId = geoSite.getName() + String.valueOf(count);
                // never expires, reports enter and exit transitions
                geofences.add(new Geofence.Builder().setRequestId(fenceId).setCircularRegion(geoPoint.getLatitude(), geoPoint.getLongitude(), geoPoint.getRadius()).setExpirationDuration(-1L).setTransitionTypes(3).build());
                fenceStates.put(fenceId, 1);
            }
        }
        if (geofences.isEmpty()) {
            return;
        }
        // Initial trigger 3 combines the enter and exit initial triggers, so the device gets an
        // event on registration whether it starts inside or outside a fence.
        GeofencingRequest geofencingRequest = new GeofencingRequest.Builder().setInitialTrigger(3).addGeofences(geofences).build();
        Intent intent;
        // When background services are restricted, events go to a broadcast receiver, otherwise to
        // the transitions intent service. Request code 0 with FLAG_UPDATE_CURRENT keeps one
        // PendingIntent that the removal calls can match.
        if(DeviceCapabilities.isBackgroundServiceRestricted()) {
            intent = new Intent(context, SynerenGeofenceBroadcastReceiver.class);
            // Mutable, since Play services adds the geofencing event to this intent.
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }else{
            intent = new Intent(context, SynerenGeofenceTransitionsIntentService.class);
            pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        geofencingClient.addGeofences(geofencingRequest, pendingIntent);
        startLocationUpdates();
    }

    public void removeGeofences() {
        if (pendingIntent != null) {
            LocationServices.getGeofencingClient(context).removeGeofences(pendingIntent);
        }
        // Clearing the list lets a later registerGeofences run; fenceStates is kept until then.
        this.geofences.clear();
        stopLocationUpdates();
    }

    /**
     * Returns 1 as soon as any fence holds state 1, otherwise 2. For example, HQ1=2 and HQ2=1 give
     * 1, and all fences at 2 give 2. With no fences the loop finds nothing and the result is 2.
     */
    public int getStatus() {
        if (fenceStates != null) {
            for (String key : (Set<String>) fenceStates.keySet()) {
                Integer status = (Integer) fenceStates.get(key);
                if (status == 1) {
                    return status.intValue();
                }
            }
            return 2;
        }
        return 1;
    }

    /**
     * Synchronized so that concurrent stop calls release the provider once; a non-null listener
     * marks updates as running.
     */
    public synchronized void stopLocationUpdates() {
        if (locationListener != null) {
            locationClient.stopUpdates();
            locationListener = null;
        }
    }

    public void startLocationUpdates() {
        // Already running, so a second call does not start another provider.
        if (locationListener != null) {
            return;
        }
        this.locationListener = new LocationProvider.LocationCallback() {
            @Override
            public void onLocationReceived(Location location) {
                // Locks the callback object, not the manager, so it only serialises overlapping
                // deliveries to this callback.
                synchronized (this) {
                    if (location != null) {
                        // Fixes with a reported accuracy above 100 m are dropped.
                        if (location.getAccuracy() <= 100.0f) {
                            new geofence2.DeviceInitializer().onLocationChanged(GeofenceManager.this.context, location);
                        }
                    }
                }

            }
        };
        // Any leftover provider is stopped before a new one replaces it.
        if (locationClient != null) {
            locationClient.stopUpdates();
            locationClient = null;
        }
        locationClient = new LocationProvider(context);
        locationClient.setListener(locationListener);
        locationClient.startUpdates(10000, 180000);
    }

    public void resetGeofences(String geofenceJson) {
        if ((geofencingClient != null) && (pendingIntent != null)) {
            geofencingClient.removeGeofences(pendingIntent);
        }
        if (pendingIntent != null) {
            LocationServices.getGeofencingClient(context).removeGeofences(pendingIntent);
        }
        // The list must be cleared first, because registerGeofences returns at once while fences
        // remain.
        geofences.clear();
        stopLocationUpdates();
        registerGeofences(geofenceJson);
    }

    /**
     * Returns true only when a known id changes state. For example, HQ1 at 1 receiving 2 stores 2
     * and returns true, a repeated 2 returns false, and an unknown id returns false and is not
     * added.
     */
    public boolean updateFenceState(String requestId, int transitionType) {
        boolean updated = false;
        if (fenceStates != null) {
            if (!fenceStates.containsKey(requestId)) {
                return false;
            }
            if (((Integer) fenceStates.get(requestId)).intValue() != transitionType) {
                fenceStates.remove(requestId);
                fenceStates.put(requestId, transitionType);
                updated = true;
            }
        }
        return updated;
    }

    public boolean isAccuracyAcceptable(float accuracy)
    {
        // Accuracy below 100 always passes, and any accuracy passes while no location listener is
        // active. Exactly 100 is rejected here while updates run, although the listener forwards
        // it.
        if (accuracy < 100.0f) {
            return true;
        }
        return locationListener == null;
    }

    public DeviceLockPolicy getSettings() {
        return geofenceConfig;
    }

}
