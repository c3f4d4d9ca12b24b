/*
 * Reads package-list policies from JSON. fromJson collects package names and a default app. Two
 * static helpers read other policy objects: getStayOnFlags turns a stay-on-while-plugged-in
 * setting into a bit value, and isRestricted tells whether a restrict control is on. A null policy
 * gives the neutral result each time: 0, false or an empty PackagePolicy.
 */
package app.config;

import java.util.ArrayList;
import java.util.List;

import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackagePolicy {

    private String defaultApp;
    /**
     * Starts as an empty list, so a PackagePolicy returned for a null policy still has a non-null
     * list.
     */
    private List packages = new ArrayList();

    private boolean allowed;
    private boolean hidden;
    private boolean shown;
    private boolean flagEnabled;
    private int priority = 0;

    /**
     * Returns a bit chosen by plugged_type when enabled is true and control_type is
     * "stay_on_while_plugged_in": "battery_plugged_ac" gives 1, "battery_plugged_usb" gives 2 and
     * "battery_plugged_wireless" gives 4. plugged_type is a single string, so at most one bit is
     * set. Any other text, or a disabled or different control, gives 0.
     */
    public static int getStayOnFlags(JSONObject policy) {
        int flags = 0;
        if (policy == null) {
            return 0;
        }
        boolean enabled = policy.optBoolean("enabled", false);
        String controlType = policy.optString("control_type", "");
        if (enabled && controlType.equals("stay_on_while_plugged_in")) {
            String pluggedType = policy.optString("plugged_type", "");
            flags = 0 | (pluggedType.equals("battery_plugged_ac") ? 1 : 0);
            flags |= pluggedType.equals("battery_plugged_usb") ? 2 : 0;
            flags |= pluggedType.equals("battery_plugged_wireless") ? 4 : 0;
        }
        return flags;
    }

    /**
     * True only when enabled is true and control_type is exactly "restrict"; a missing enabled
     * counts as false.
     */
    public static boolean isRestricted(JSONObject policy) {
        if (policy == null) {
            return false;
        }
        boolean enabled = policy.optBoolean("enabled", false);
        if (enabled) {
            String controlType = policy.optString("control_type", "");
            enabled = controlType.equals("restrict");
        }
        return enabled;
    }

    /**
     * A null policy returns an object with an empty package list and a null default app. Otherwise
     * every object in "list" adds its package_name, or "" when absent, keeping duplicates and
     * array order. Non-object elements are logged and skipped, and default_app falls back to "".
     */
    public static PackagePolicy fromJson(JSONObject policy) {
        PackagePolicy config = new PackagePolicy();
        if (policy == null) {
            return config;
        }
        List packages = new ArrayList();
        JSONArray array = policy.optJSONArray("list");
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject app = array.getJSONObject(i);
                if (app != null) {
                    String packageName = app.optString("package_name");
                    packages.add(packageName);
                }
            } catch (JSONException e) {
                Logger.error(e.getMessage());
            }
        }
        config.setPackages(packages);
        config.setDefaultApp(policy.optString("default_app", ""));
        return config;
    }

    public String getDefaultApp() {
        return this.defaultApp;
    }

    public List getPackages() {
        return this.packages;
    }

    public void setDefaultApp(String defaultApp) {
        this.defaultApp = defaultApp;
    }

    public void setPackages(List packages) {
        this.packages = packages;
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public void setProtected(boolean flagEnabled) {
        this.flagEnabled = flagEnabled;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
