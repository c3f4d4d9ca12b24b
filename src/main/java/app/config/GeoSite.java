/*
 * Parses a JSON array of named geofence sites, each holding its own list of points parsed by
 * GeoPoint.parseList. DeviceLockPolicy uses the result as its geo sites.
 */
package app.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoSite implements Serializable, Cloneable {
    private String name;
    private List points;

    /**
     * A null array gives an empty list, and non-object elements are logged and skipped. A site
     * without geo_site_name gets "" as its name, and one without geo_points gets an empty point
     * list.
     */
    public static List parseList(JSONArray json) {
        List result = new ArrayList();
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                try {
                    JSONObject site = json.getJSONObject(i);
                    if (site != null) {
                        GeoSite geoSite = new GeoSite();
                        geoSite.setName(site.optString("geo_site_name"));
                        geoSite.setPoints(GeoPoint.parseList(site.optJSONArray("geo_points")));
                        result.add(geoSite);
                    }
                } catch (JSONException e) {
                    Logger.error(e.getMessage());
                }
            }
        }
        return result;
    }

    public List getPoints() {
        return this.points;
    }

    public String getName() {
        return this.name;
    }

    public void setPoints(List points) {
        this.points = points;
    }

    public void setName(String name) {
        this.name = name;
    }
}
