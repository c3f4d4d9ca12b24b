/*
 * Turns one app's policy JSON into a permission list and a Bundle of app restrictions, and keeps
 * the raw JSON text of both arrays beside the parsed forms. fromJson fills the identity fields,
 * then hands each array to parsePermissions and parseRestrictions. Both of those methods can also
 * be called on their own, and each replaces its whole result on every call. Restriction entries
 * are typed through RestrictionEntry.putInto, which writes each value into the shared Bundle under
 * its key, using a Bundle type chosen by the entry's type string.
 */
package app.config;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppPolicy implements Serializable, Cloneable {

    /**
     * An instance made by the constructor alone starts at the int default 0, not the -1 that
     * fromJson gives.
     */
    private int index;
    private List<PermissionEntry> permissions = new ArrayList<>();
    private String permissionsJson;
    private String productId;
    /**
     * Restriction values keyed by restriction key; each parseRestrictions call builds a new Bundle
     * instead of merging into this one.
     */
    private Bundle grants = new Bundle();
    private String restrictionsJson;
    private String packageName;
    private int type;

    /**
     * A missing "permissions" or "restrictions" array means none; its JSON text stays null. index
     * starts at -1 until setIndex assigns one.
     */
    public static AppPolicy fromJson(JSONObject json, String packageName, int type) {
        AppPolicy policy = new AppPolicy();
        policy.index = -1;
        policy.packageName = packageName;
        policy.productId = json.optString("product_id");
        policy.type = type;
        JSONArray perms = json.optJSONArray("permissions");
        policy.setPermissionsJson(perms == null ? null : perms.toString());
        policy.parsePermissions(perms);
        JSONArray restrictions = json.optJSONArray("restrictions");
        policy.setRestrictionsJson(restrictions == null ? null : restrictions.toString());
        policy.parseRestrictions(restrictions);
        return policy;
    }

    /**
     * Builds a fresh list and swaps it in at the end, so a null array leaves an empty list rather
     * than the old entries. An element that is not a JSON object makes getJSONObject throw; it is
     * printed and skipped, and the remaining elements are still read.
     */
    public void parsePermissions(JSONArray perms) {
        List permissions = new ArrayList();
        if (perms != null) {
            for (int i = 0; i < perms.length(); i++) {
                try {
                    JSONObject perm = perms.getJSONObject(i);
                    if (perm != null) {
                        String permId = perm.optString("permission_id");
                        // optString gives "" for a missing state, which PermissionEntry maps to 0.
                        String grantState = perm.optString("state");
                        permissions.add(new PermissionEntry(permId, grantState));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        this.permissions = permissions;
    }

    /**
     * Works in two passes: first every array object becomes a RestrictionEntry, then each entry is
     * written into one new Bundle. A value that fails to convert is logged and left out while the
     * other keys still go in, for example type "integer" with value "12a", where Integer.parseInt
     * throws. When two entries share a key, the later value remains, since Bundle puts replace.
     */
    public void parseRestrictions(JSONArray restrictions) {
        List entries = new ArrayList();
        if (restrictions != null) {
            for (int i = 0; i < restrictions.length(); i++) {
                try {
                    JSONObject restriction = restrictions.getJSONObject(i);
                    if (restriction != null) {
                        String key = restriction.optString("key");
                        String value = restriction.optString("value");
                        String type = restriction.optString("type");
                        entries.add(new RestrictionEntry(key, value, type));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Bundle grants = new Bundle();
        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            RestrictionEntry entry = (RestrictionEntry) iterator.next();
            try {
                grants = entry.putInto(grants);
            } catch (Exception e) {
                Logger.warn("setPermissionGrantState error ");
            }
        }
        this.grants = grants;
    }

    public List<PermissionEntry> getPermissions() {
        return this.permissions;
    }

    public int getIndex() {
        return this.index;
    }

    public Bundle getGrants() {
        return this.grants;
    }


    public String getPermissionsJson() {
        return this.permissionsJson;
    }

    public String getProductId() {
        return this.productId;
    }

    public String getRestrictionsJson() {
        return this.restrictionsJson;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public int getType() {
        return this.type;
    }


    public void setIndex(int index) {
        this.index = index;
    }

    public void setPermissionsJson(String permissionsJson) {
        this.permissionsJson = permissionsJson;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setRestrictionsJson(String restrictionsJson) {
        this.restrictionsJson = restrictionsJson;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * An inner class, so each entry is tied to the AppPolicy whose parsePermissions created it.
     */
    public class PermissionEntry {
        private final String permissionId;
        private final int state;

        /**
         * Maps the state text to a code: "granted" gives 1, "denied" gives 2, and any other text,
         * including "" from a missing field, gives 0. The match is case-sensitive, so "Granted"
         * also gives 0.
         */
        public PermissionEntry(String permissionId, String state) {
            this.permissionId = permissionId;
            if (state.equals("granted")) {
                this.state = 1;
            } else if (state.equals("denied")) {
                this.state = 2;
            } else {
                this.state = 0;
            }
        }

        public String getPermissionId() {
            return this.permissionId;
        }

        public int getState() {
            return this.state;
        }
    }

    /**
     * One restriction as read from JSON, kept as text until putInto converts the value by its
     * type.
     */
    public class RestrictionEntry {
        private final String key;
        private final String valueType;
        private final String value;

        public RestrictionEntry(String key, String value, String type) {
            this.key = key;
            this.value = value;
            this.valueType = type;
        }

        /**
         * Writes this entry into the given Bundle and returns that same Bundle. Nothing is written
         * when the key or type is empty, when the value is null, or when the type is not one of
         * string, choice, bool, integer or multiselect.
         */
        public Bundle putInto(Bundle bundle) {
            if (!TextUtils.isEmpty(this.key) && !TextUtils.isEmpty(this.valueType) && this.value != null) {
                if (!this.valueType.equals("string") && !this.valueType.equals("choice")) {
                    if (this.valueType.equals("bool")) {
                        // parseBoolean is true only for "true" in any letter case; "yes" or "1"
                        // store false.
                        bundle.putBoolean(this.key, Boolean.parseBoolean(this.value));
                    } else if (this.valueType.equals("integer")) {
                        // Throws NumberFormatException for non-numeric text or text outside the
                        // int range; parseRestrictions catches it and drops this key.
                        bundle.putInt(this.key, Integer.parseInt(this.value));
                    } else if (this.valueType.equals("multiselect")) {
                        // Splits on every comma with no trimming, so "a, b" gives "a" and " b".
                        // Trailing empty parts are dropped, so "a,b," gives two items.
                        String[] selections = this.value.split(",");
                        bundle.putStringArray(this.key, selections);
                    }
                } else {
                    bundle.putString(this.key, this.value);
                }
            }

            return bundle;
        }
    }
}
