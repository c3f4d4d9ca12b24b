/*
 * Holds the parameters of a geofence device lock read from one JSON object: the message and phone
 * number to show, two URIs, flags for auto unlock, location accuracy and Wi-Fi connection, and a
 * list of allowed Wi-Fi networks. fromJson reads each key with a default, false for flags and ""
 * for text, so absent keys never leave null strings. It then builds the network list through
 * parseWifiConnections.
 */
package app.config;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoFenceDeviceLock implements Serializable, Cloneable {
    private String accuracyUri;
    private boolean autoUnlock;
    private String displayMessage;
    private String displayPhoneNumber;
    private boolean wifiConnectionEnabled;
    private List wifiConnectionList;
    private boolean locationAccuracy;
    private String uri;

    /**
     * Turns an array of objects with SSID and BSSID into WifiNetwork items, and a null array gives
     * an empty list. Both keys are required: getString throws for a missing one, so that element
     * is logged and skipped while later elements are still read. Each accepted pair is also
     * written to the debug log.
     */
    private List parseWifiConnections(JSONArray networks) {
        List result = new ArrayList();
        if (networks == null) {
            return result;
        }
        for (int i = 0; i < networks.length(); i++) {
            try {
                JSONObject network = networks.getJSONObject(i);
                String ssid = network.getString("SSID");
                String bssid = network.getString("BSSID");
                result.add(new WifiNetwork(ssid, bssid));
                Logger.debug("GeoFenceDeviceLockData", "SSID:" + ssid + " BSSID:" + bssid);
            } catch (JSONException e) {
                Logger.error("GeoFenceDeviceLockData", e.getMessage());
            }
        }
        return result;
    }

    public static GeoFenceDeviceLock fromJson(JSONObject policy) {
        GeoFenceDeviceLock config = new GeoFenceDeviceLock();
        config.setUri(policy.optString("uri"));
        config.setDisplayMessage(policy.optString("display_message"));
        config.setDisplayPhoneNumber(policy.optString("display_phone_number"));
        // optBoolean gives false for a missing flag, and also for a value that is neither a
        // boolean nor the text "true" or "false".
        config.setAutoUnlock(policy.optBoolean("auto_unlock"));
        config.setLocationAccuracy(policy.optBoolean("location_accuracy"));
        config.setAccuracyUri(policy.optString("accuracy_uri"));
        config.setWifiConnectionEnabled(policy.optBoolean("wifi_connection_enabled"));
        // Called on the new instance because parseWifiConnections is an instance method, even
        // though it reads none of the instance's fields.
        config.setWifiConnectionList(config.parseWifiConnections(policy.optJSONArray("wifi_connection_list")));
        return config;
    }

    /**
     * Besides storing the flag, logs it through android.util.Log directly instead of the app
     * Logger.
     */
    public void setWifiConnectionEnabled(boolean enabled) {
        this.wifiConnectionEnabled = enabled;
        Log.d("GeoFenceDeviceLockData", "WifiSettingEnabled:" + enabled);
    }

    public String getAccuracyUri() {
        return this.accuracyUri;
    }

    public String getDisplayMessage() {
        return this.displayMessage;
    }

    public String getDisplayPhoneNumber() {
        return this.displayPhoneNumber;
    }

    public List getWifiConnectionList() {
        return this.wifiConnectionList;
    }

    public String getUri() {
        return this.uri;
    }

    public boolean getAutoUnlock() {
        return this.autoUnlock;
    }

    public boolean getLocationAccuracy() {
        return this.locationAccuracy;
    }

    public boolean getWifiConnectionEnabled() {
        return this.wifiConnectionEnabled;
    }

    public void setAccuracyUri(String accuracyUri) {
        this.accuracyUri = accuracyUri;
    }

    public void setAutoUnlock(boolean autoUnlock) {
        this.autoUnlock = autoUnlock;
    }

    public void setDisplayMessage(String displayMessage) {
        this.displayMessage = displayMessage;
    }

    public void setDisplayPhoneNumber(String displayPhoneNumber) {
        this.displayPhoneNumber = displayPhoneNumber;
    }

    public void setWifiConnectionList(List wifiConnectionList) {
        this.wifiConnectionList = wifiConnectionList;
    }

    public void setLocationAccuracy(boolean locationAccuracy) {
        this.locationAccuracy = locationAccuracy;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
