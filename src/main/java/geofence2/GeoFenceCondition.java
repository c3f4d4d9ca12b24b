package geofence2;

/**
 * matchesWifi is consulted only when isEnabled returns true. A match exempts the device from
 * locking.
 */
public interface GeoFenceCondition {
    boolean isEnabled();
    boolean matchesWifi();
}
