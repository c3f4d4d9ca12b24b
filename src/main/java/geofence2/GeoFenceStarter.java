package geofence2;

import android.content.Context;

public interface GeoFenceStarter {
    /**
     * DeviceInitializer returns at once when geo_fence_enabled is false.
     */
    void start(Context context);
}
