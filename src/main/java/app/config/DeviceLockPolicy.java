/*
 * Reads a device-lock policy from JSON in one pass: a list of action type strings, lock parameters
 * delegated to GeoFenceDeviceLock.fromJson, and geo sites delegated to GeoSite.parseList. Each
 * part goes in through its setter, and the object comes back fully filled.
 */
package app.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceLockPolicy implements Serializable, Cloneable {
    private List actionTypes;
    private GeoFenceDeviceLock deviceLockParams;
    private List geoSites;

    public static DeviceLockPolicy fromJson(JSONObject policy) {
        DeviceLockPolicy config = new DeviceLockPolicy();

        List actionTypes = new ArrayList();
        JSONArray array = policy.optJSONArray("action_types");
        // An element that getString rejects is logged and skipped, so the list can be shorter than
        // the array.
        for (int i = 0; i < array.length(); i++) {
            try {
                String type = array.getString(i);
                actionTypes.add(type);
            } catch (JSONException e) {
                Logger.error(e.getMessage());
            }
        }
        config.setActionTypes(actionTypes);
        config.setDeviceLockParams(GeoFenceDeviceLock.fromJson(policy.optJSONObject("device_lock_params")));
        // A missing geo_sites array gives an empty list, not null.
        config.setGeoSites(GeoSite.parseList(policy.optJSONArray("geo_sites")));
        return config;
    }

    public GeoFenceDeviceLock getDeviceLockParams() {
        return this.deviceLockParams;
    }

    public List getGeoSites() {
        return this.geoSites;
    }

    public void setActionTypes(List actionTypes) {
        this.actionTypes = actionTypes;
    }

    public void setDeviceLockParams(GeoFenceDeviceLock deviceLockParams) {
        this.deviceLockParams = deviceLockParams;
    }

    public void setGeoSites(List geoSites) {
        this.geoSites = geoSites;
    }
}
