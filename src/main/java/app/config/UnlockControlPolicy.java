/*
 * Reads an unlock-control policy from JSON: the package names under "list", the
 * unlock_control_enabled flag and the control_type text. The control type is kept as the raw
 * string; this class never converts it to the ControlType enum.
 */
package app.config;

import java.util.ArrayList;
import java.util.List;

import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnlockControlPolicy {

    private String controlType;
    private List packages;
    private boolean unlockControlEnabled;

    /**
     * ControlType.valueOf("device_lock") gives this constant; any other text makes valueOf throw
     * IllegalArgumentException.
     */
    public enum ControlType {
        device_lock,
    }

    /**
     * Collects package names in array order, keeping duplicates, with "" for an object that lacks
     * package_name; non-object elements are logged and skipped. A missing flag reads as false and
     * a missing control_type as "".
     */
    public static UnlockControlPolicy fromJson(JSONObject policy) {
        UnlockControlPolicy config = new UnlockControlPolicy();

        List packages = new ArrayList();
        JSONArray list = policy.optJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            try {
                JSONObject app = list.getJSONObject(i);
                if (app != null) {
                    String name = app.optString("package_name");
                    packages.add(name);
                }
            } catch (JSONException e) {
                Logger.error(e.getMessage());
            }
        }
        config.setPackages(packages);
        config.setUnlockControlEnabled(policy.optBoolean("unlock_control_enabled"));
        config.setControlType(policy.optString("control_type"));
        return config;
    }

    public String getControlType() {
        return this.controlType;
    }

    public List getPackages() {
        return this.packages;
    }

    public boolean getUnlockControlEnabled() {
        return this.unlockControlEnabled;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public void setPackages(List packages) {
        this.packages = packages;
    }

    public void setUnlockControlEnabled(boolean unlockControlEnabled) {
        this.unlockControlEnabled = unlockControlEnabled;
    }
}
