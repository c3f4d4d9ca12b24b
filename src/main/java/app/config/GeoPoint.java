/*
 * Parses a JSON array of geofence points, each a latitude and longitude with a radius, an altitude
 * band and a memo. GeoSite calls parseList once for each site's geo_points.
 */
package app.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoPoint implements Serializable, Cloneable {
    private double latitude;
    private double longitude;
    private int lowermostAltitude;
    private String memo;
    private int radius;
    private int uppermostAltitude;

    /**
     * Returns an empty list for a null array; otherwise it returns one point per JSON object, in
     * array order. An element that is not an object makes getJSONObject throw and is logged and
     * skipped.
     */
    public static List parseList(JSONArray json) {
        List result = new ArrayList();
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                try {
                    JSONObject site = json.getJSONObject(i);
                    if (site != null) {
                        GeoPoint point = new GeoPoint();
                        // optDouble yields NaN when latitude or longitude is missing or not
                        // numeric, so such a point is kept with NaN coordinates rather than
                        // dropped.
                        point.setLatitude(site.optDouble("latitude"));
                        point.setLongitude(site.optDouble("longitude"));
                        // optInt yields 0 for a missing radius or altitude, and a fractional value
                        // such as 50.7 is truncated to 50.
                        point.setRadius(site.optInt("radius"));
                        point.setUppermostAltitude(site.optInt("uppermost_altitude"));
                        point.setLowermostAltitude(site.optInt("lowermost_altitude"));
                        point.setMemo(site.optString("memo"));
                        result.add(point);
                    }
                } catch (JSONException e) {
                    Logger.error(e.getMessage());
                }
            }
        }
        return result;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public int getRadius() {
        return this.radius;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLowermostAltitude(int lowermostAltitude) {
        this.lowermostAltitude = lowermostAltitude;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setUppermostAltitude(int uppermostAltitude) {
        this.uppermostAltitude = uppermostAltitude;
    }
}
