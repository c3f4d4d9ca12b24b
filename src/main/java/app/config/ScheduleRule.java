/*
 * Holds a schedule rule parsed from JSON: name, description, time zone, the schedules array kept
 * as JSON text, and a whitelist stored both raw and split into entries. fromJson always sets
 * version to 1, and updatedAt stays 0 until setUpdatedAt is called. Setters let callers rebuild or
 * adjust a rule after parsing.
 */
package app.config;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class ScheduleRule implements Serializable, Cloneable {

    private String description;
    private String name;
    private String schedules;
    private String timezoneName;
    private String timezoneOffset;
    /**
     * 0 until set explicitly; fromJson never assigns it.
     */
    private long updatedAt;
    private ArrayList whitelistEntries;
    private String whitelistRaw;
    private boolean usageRequestAllowed;
    private boolean personalLockDuringWork;
    private int version;

    public ScheduleRule() {
        updatedAt = 0;
    }

    public static ScheduleRule fromJson(JSONObject json) {
        ScheduleRule entry = new ScheduleRule();
        entry.version = 1;
        entry.name = json.optString("name");
        entry.description = json.optString("description");
        entry.timezoneName = json.optString("timezone_name");
        entry.timezoneOffset = json.optString("timezone_offset");
        // The input must hold a JSON array under "schedules"; optJSONArray returns null otherwise,
        // and toString would then throw. The array is kept as its JSON text.
        entry.schedules = json.optJSONArray("schedules").toString();
        entry.whitelistRaw = json.optString("whitelist");
        // The entries are derived from the raw text here, so later setWhitelistRaw calls do not
        // refresh them.
        entry.whitelistEntries = parseWhitelist(entry.whitelistRaw);
        entry.usageRequestAllowed = json.optBoolean("allow_usage_request");
        entry.personalLockDuringWork = json.optBoolean("personal_lock_during_work");
        return entry;
    }

    /**
     * Strips every bracket and double quote, then splits on commas: ["a","b"] gives [a, b]. Spaces
     * are kept, so "a, b" gives "a" and " b". Null or empty input gives an empty list, while "[]"
     * becomes "" and splits into one empty-string entry.
     */
    public static ArrayList parseWhitelist(String whitelistRaw) {
        ArrayList whitelistEntries = new ArrayList();
        if (!TextUtils.isEmpty(whitelistRaw)) {
            String whitelistRaw2 = whitelistRaw.replace("[", "").replace("]", "").replace("\"", "");
            String[] packages = whitelistRaw2.split(",");
            // split drops trailing empty strings, so input such as "[,]" yields a zero-length
            // array and the list stays empty.
            if (packages != null && packages.length > 0) {
                whitelistEntries = new ArrayList(Arrays.asList(packages));
            }
        }
        return whitelistEntries;
    }

    public String getDescription() {
        return this.description;
    }

    public int getVersion() {
        return this.version;
    }

    public String getName() {
        return this.name;
    }

    public String getSchedules() {
        return this.schedules;
    }

    public String getTimezoneName() {
        return this.timezoneName;
    }

    public String getTimezoneOffset() {
        return this.timezoneOffset;
    }

    public long getUpdatedAt() {
        return this.updatedAt;
    }

    public ArrayList getWhitelistEntries() {
        return this.whitelistEntries;
    }

    public String getWhitelistRaw() {
        return this.whitelistRaw;
    }

    public boolean isUsageRequestAllowed() {
        return this.usageRequestAllowed;
    }

    public boolean isPersonalLockDuringWork() {
        return this.personalLockDuringWork;
    }

    public void setUsageRequestAllowed(boolean usageRequestAllowed2) {
        this.usageRequestAllowed = usageRequestAllowed2;
    }

    public void setDescription(String description2) {
        this.description = description2;
    }

    public void setVersion(int version2) {
        this.version = version2;
    }

    public void setName(String name2) {
        this.name = name2;
    }

    public void setPersonalLockDuringWork(boolean personalLockDuringWork2) {
        this.personalLockDuringWork = personalLockDuringWork2;
    }

    public void setSchedules(String schedules2) {
        this.schedules = schedules2;
    }

    public void setTimezoneName(String timezoneName2) {
        this.timezoneName = timezoneName2;
    }

    public void setTimezoneOffset(String timezoneOffset2) {
        this.timezoneOffset = timezoneOffset2;
    }

    public void setUpdatedAt(long updatedAt2) {
        this.updatedAt = updatedAt2;
    }

    public void setWhitelistEntries(ArrayList whitelistEntries2) {
        this.whitelistEntries = whitelistEntries2;
    }

    public void setWhitelistRaw(String whitelistRaw2) {
        this.whitelistRaw = whitelistRaw2;
    }
}
