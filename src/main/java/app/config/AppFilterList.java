/*
 * Holds five string sets read from JSON (groups, permissions, whitelist, blacklist and work
 * blacklist) and answers lookups against them. The constructor is private, so parse is the only
 * way to build an instance, and it assigns a fresh set to every field, so none is null afterwards
 * even when a key is missing. findPermission and findGroup match ignoring case and return the
 * stored spelling, while the hasAny and is methods match exactly. hasEntries chooses which sets
 * count from the device management mode.
 */
package app.config;

import android.content.Context;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppFilterList {

    /**
     * Insertion-ordered sets keep the JSON order for the find methods to walk, and duplicate
     * entries collapse into one.
     */
    private LinkedHashSet groups;
    private LinkedHashSet permissions;

    private LinkedHashSet whitelist;
    private LinkedHashSet blacklist;
    private LinkedHashSet workBlacklist;

    public static AppFilterList parse(JSONObject json) {
        AppFilterList list = new AppFilterList();
        // Each key gets its own new set, so a missing or non-array key leaves that set empty
        // rather than null.
        LinkedHashSet hashSet = new LinkedHashSet();

        JSONArray groupsJson = json.optJSONArray("groups");
        if (groupsJson != null) {
            for (int i = 0; i < groupsJson.length(); i++) {
                // A repeated value in the array is stored once, at its first position.
                hashSet.add(groupsJson.optString(i));
            }
        }
        list.groups = hashSet;

        LinkedHashSet hashSet2 = new LinkedHashSet();
        JSONArray permissionsJson = json.optJSONArray("permissions");
        if (permissionsJson != null) {
            for (int i2 = 0; i2 < permissionsJson.length(); i2++) {
                hashSet2.add(permissionsJson.optString(i2));
            }
        }
        list.permissions = hashSet2;

        LinkedHashSet hashSet3 = new LinkedHashSet();
        JSONArray whitelistJson = json.optJSONArray("whitelist");
        if (whitelistJson != null) {
            for (int i3 = 0; i3 < whitelistJson.length(); i3++) {
                hashSet3.add(whitelistJson.optString(i3));
            }
        }
        list.whitelist = hashSet3;

        LinkedHashSet hashSet4 = new LinkedHashSet();
        JSONArray blacklistJson = json.optJSONArray("blacklist");
        if (blacklistJson != null) {
            for (int i4 = 0; i4 < blacklistJson.length(); i4++) {
                hashSet4.add(blacklistJson.optString(i4));
            }
        }
        list.blacklist = hashSet4;

        LinkedHashSet hashSet5 = new LinkedHashSet();
        JSONArray workBlacklistJson = json.optJSONArray("work_blacklist");
        if (workBlacklistJson != null) {
            for (int i5 = 0; i5 < workBlacklistJson.length(); i5++) {
                hashSet5.add(workBlacklistJson.optString(i5));
            }
        }
        list.workBlacklist = hashSet5;
        return list;
    }

    /**
     * Walks the candidates in the given set's order and, for each one, scans the stored
     * permissions, returning the first stored entry equal ignoring case. The stored casing is
     * returned: stored "CAMERA" with input {"camera"} gives "CAMERA". It returns "" when nothing
     * matches or the input is empty.
     */
    public String findPermission(Set set) {
        synchronized (this) {
            for (String item4 : (Set<String>) set) {
                if (this.permissions != null) {
                    for (String item5 : (LinkedHashSet<String>) this.permissions) {
                        if (item5.equalsIgnoreCase(item4)) {
                            return item5;
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Same search as findPermission, but over groups; it returns "" when no group matches.
     */
    public String findGroup(Set set) {
        synchronized (this) {
            for (String item4 : (Set<String>) set) {
                if (this.groups != null) {
                    for (String item5 : (LinkedHashSet<String>) this.groups) {
                        if (item5.equalsIgnoreCase(item4)) {
                            return item5;
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Exact, case-sensitive matching, unlike findPermission. It is not synchronized, and an empty
     * input set gives false.
     */
    public boolean hasAnyPermission(Set set) {
        Iterator it = set.iterator();
        while (it.hasNext()) {
            if (this.permissions.contains((String) it.next())) {
                return true;
            }
        }
        return false;
    }

    public boolean hasAnyGroup(Set set) {
        Iterator it = set.iterator();
        while (it.hasNext()) {
            if (this.groups.contains((String) it.next())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The modes are tested in order, so a device owner app is judged by the four main sets even if
     * it also reports a managed profile. A managed profile counts only the work blacklist, and an
     * inactive admin always gives false.
     */
    public boolean hasEntries(Context context) {
        if (DeviceOwnerUtil.isDeviceOwnerApp2(context)) {
            if (this.groups.size() != 0 || this.permissions.size() != 0 || this.whitelist.size() != 0 || this.blacklist.size() != 0) {
                return true;
            }
            return false;
        } else if (DeviceOwnerUtil.isManagedProfile(context)) {
            if (this.workBlacklist.size() != 0) {
                return true;
            }
            return false;
        } else if (!DevicePolicyUtil.isAdminActive2(context)) {
            return false;
        } else {
            if (this.groups.size() != 0 || this.permissions.size() != 0 || this.whitelist.size() != 0 || this.blacklist.size() != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Private so instances come only from parse, which guarantees non-null sets.
     */
    private AppFilterList() {
    }

    /**
     * The getters hand out the stored sets themselves, so a caller that changes one changes this
     * filter.
     */
    public LinkedHashSet getBlacklist() {
        return this.blacklist;
    }

    public LinkedHashSet getGroups() {
        return this.groups;
    }

    public LinkedHashSet getPermissions() {
        return this.permissions;
    }

    public LinkedHashSet getWhitelist() {
        return this.whitelist;
    }

    public LinkedHashSet getWorkBlacklist() {
        return this.workBlacklist;
    }

    public boolean isBlacklisted(String packageName) {
        return this.blacklist.contains(packageName);
    }

    /**
     * Ignores whitelist, blacklist and work blacklist.
     */
    public boolean hasGroupsOrPermissions() {
        return this.groups.size() != 0 || this.permissions.size() != 0;
    }

    public boolean isWhitelisted(String packageName) {
        return this.whitelist.contains(packageName);
    }

    public boolean isWorkBlacklisted(String packageName) {
        return this.workBlacklist.contains(packageName);
    }
}
