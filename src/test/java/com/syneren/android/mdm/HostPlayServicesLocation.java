package com.syneren.android.mdm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Play services app on the device as the served location clients reach it: LocationServices
 * hands out a geofencing client that accepts the fences with their PendingIntent, and a fused
 * location client that answers the last fix and keeps the update callbacks. A test delivers what
 * the service would: a transition as the broadcast of the registered PendingIntent with the
 * GeofencingEvent extras, a fix to the update callbacks. The test class needs
 * {@code @Config(instrumentedPackages = "com.google.android.gms.location")}.
 */
@Implements(value = LocationServices.class, isInAndroidSdk = false)
public class HostPlayServicesLocation {

    private static final Map<String, Geofence> fences = new LinkedHashMap<>();
    private static PendingIntent geofenceIntent;
    private static final List<LocationCallback> callbacks = new ArrayList<>();
    private static Location lastLocation;

    @Resetter
    public static void reset() {
        fences.clear();
        geofenceIntent = null;
        callbacks.clear();
        lastLocation = null;
    }

    @Implementation
    protected static GeofencingClient getGeofencingClient(Context context) {
        return client(GeofencingClient.class);
    }

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return client(FusedLocationProviderClient.class);
    }

    /** The request ids of the fences registered now, in the order they were added. */
    public static List<String> fenceIds() {
        return new ArrayList<>(fences.keySet());
    }

    /** The fix the fused provider answers for its last location. */
    public static void setLastLocation(Location location) {
        lastLocation = location;
    }

    /** A new fix, delivered to the update callbacks as the fused provider does. */
    public static void deliverFix(Location location) {
        lastLocation = location;
        for (LocationCallback callback : new ArrayList<>(callbacks)) {
            callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends the registered PendingIntent with the GeofencingEvent extras of this transition
     * (Geofence.GEOFENCE_TRANSITION_ENTER or _EXIT) of the named fences at this location.
     */
    public static void sendTransition(int transition, Location location, String... requestIds) throws Exception {
        ArrayList<byte[]> list = new ArrayList<>();
        for (String id : requestIds) {
            Parcel parcel = Parcel.obtain();
            ((Parcelable) fences.get(id)).writeToParcel(parcel, 0);
            list.add(parcel.marshall());
            parcel.recycle();
        }
        Intent fillIn = new Intent()
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", list)
                .putExtra("com.google.android.location.intent.extra.triggering_location", location);
        geofenceIntent.send(RuntimeEnvironment.getApplication(), 0, fillIn);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static <T> T client(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> call(proxy, method, args));
    }

    private static Object call(Object proxy, Method method, Object[] args) {
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return "HostPlayServicesLocation client";
            }
        }
        Class<?>[] params = method.getParameterTypes();
        switch (method.getName()) {
            case "addGeofences":
                for (Geofence fence : ((GeofencingRequest) args[0]).getGeofences()) {
                    fences.put(fence.getRequestId(), fence);
                }
                geofenceIntent = (PendingIntent) args[1];
                return Tasks.forResult(null);
            case "removeGeofences":
                if (params[0] == PendingIntent.class) {
                    if (args[0] != null && args[0].equals(geofenceIntent)) {
                        fences.clear();
                    }
                } else {
                    fences.keySet().removeAll((List<String>) args[0]);
                }
                return Tasks.forResult(null);
            case "getLastLocation":
                if (params.length == 0) {
                    return Tasks.forResult(lastLocation);
                }
                break;
            case "requestLocationUpdates":
                if (params.length == 3 && params[1] == LocationCallback.class) {
                    callbacks.add((LocationCallback) args[1]);
                    return Tasks.forResult(null);
                }
                break;
            case "removeLocationUpdates":
                if (params[0] == LocationCallback.class) {
                    callbacks.remove(args[0]);
                    return Tasks.forResult(null);
                }
                break;
        }
        throw new UnsupportedOperationException(method.toString());
    }
}
