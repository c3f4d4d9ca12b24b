/*
 * Carries one configuration profile: metadata and ordered content items parsed from JSON text,
 * plus request details copied from a Query. fromQuery creates a profile and calls fillFrom, which
 * parses q.getParams() through parseJson and then copies the device, command and timing fields
 * from the same query. A parse error is logged rather than thrown, so the caller gets a partly
 * filled profile. The type is set separately through setTypeByStoreValue, and isAllSucceeded is
 * read once the items carry applied statuses.
 */
package app.config;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.addplug.Query;
import com.syneren.android.mdm.model.ProfileTable;

import java.util.ArrayList;
import java.util.List;

import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileData {

    private String description;
    private List<ProfileContentItem> contents;
    private String name;
    /**
     * Starts at 0 in the constructor. parseJson does not touch it, and only setState changes it.
     */
    private int state;
    private String uuid;
    private int version;
    /**
     * The raw profile_contents JSON text, kept alongside the parsed item list.
     */
    private String plainContents;
    private ProfileTable.ProfileType type;
    private String payload;
    private String commandId;
    private String domain;
    private String deviceId;
    private String requestType;
    private long receiveTime;
    private long startTime;
    private String manageKind;
    private String deviceKind;
    private String passcode;

    /**
     * With an empty contents list, isAllSucceeded returns true before any parsing happens.
     */
    public ProfileData() {
        this.state = 0;
        this.contents = new ArrayList();
    }

    /**
     * Each array element is read as text and parsed into an item. SetPasswordPolicy,
     * RestrictCamera and SetStorageEncryption items go to the front, and since each is inserted at
     * index 0 they end up in reverse of their JSON order: [A, SetPasswordPolicy, RestrictCamera]
     * becomes [RestrictCamera, SetPasswordPolicy, A]. Text that is not a JSON array throws
     * JSONException.
     */
    private static List parseContents(String json) throws JSONException {
        List list = new ArrayList();
        JSONArray arr = new JSONArray(json);
        for (int i = 0; i < arr.length(); i++) {
            ProfileContentItem item = ProfileContentItem.parse(arr.getString(i));
            if ("SetPasswordPolicy".equalsIgnoreCase(item.getType()) ||
                "RestrictCamera".equalsIgnoreCase(item.getType()) ||
                "SetStorageEncryption".equalsIgnoreCase(item.getType())) {
                list.add(0, item);
            } else {
                list.add(item);
            }
        }
        return list;
    }

    protected static ProfileData parseJson(ProfileData profile, String jstr) {
        try {
            // Logs the whole incoming text at debug level.
            Logger.debug("" + jstr);
            // Invalid JSON throws here, so no field is set and the profile is returned as it came
            // in.
            JSONObject jsonData = new JSONObject(jstr);
            profile.uuid = jsonData.optString("profile_uuid");
            profile.name = jsonData.optString("profile_name");
            profile.version = jsonData.optInt("profile_version");
            profile.description = jsonData.optString("profile_description");
            // When profile_contents is missing, optString gives "", parseContents throws, and
            // plainContents, manageKind and deviceKind keep their previous values while uuid,
            // name, version and description are already set.
            profile.contents = parseContents(jsonData.optString("profile_contents"));
            profile.plainContents = jsonData.optString("profile_contents");
            profile.manageKind = jsonData.optString("manage_kind");
            profile.deviceKind = jsonData.optString("device_kind");
            Logger.debug("plain:" + profile.plainContents);
        } catch (JSONException e) {
            Logger.errorWithCause("parse json ex", e);
        }
        return profile;
    }

    /**
     * The query fields are copied even when parsing failed, because parseJson swallows its
     * exceptions.
     */
    protected static ProfileData fillFrom(ProfileData profile, String jsonDataStr, Query query) {
        parseJson(profile, jsonDataStr);
        profile.setDeviceId(query.getDeviceId());
        profile.setRequestType(query.getRequestType());
        profile.setCommandId(query.getCommandId());
        profile.setDomain(query.getDomain());
        profile.setPasscode(query.getPasscode());
        profile.setReceiveTime(query.getReceiveTime());
        profile.setStartTime(query.getStartTime());
        return profile;
    }

    public static ProfileData fromQuery(Query q) {
        ProfileData profile = new ProfileData();
        fillFrom(profile, q.getParams(), q);
        return profile;
    }

    /**
     * Compares the value with every ProfileType store value, and the last match wins. A null or
     * unmatched value leaves type as it was, which is null on a new profile.
     */
    public void setTypeByStoreValue(String value) {
        if (value != null) {
            for (ProfileTable.ProfileType pt : ProfileTable.ProfileType.values()) {
                if (pt.getStoreValue().equals(value)) {
                    this.type = pt;
                }
            }
        }
    }

    @Override
    public String toString() {
        return "ProfileData [uuid=" + this.uuid + ", name=" + this.name + ", version=" + this.version + ", description=" + this.description + ", contents=" + this.contents + ", plainContents=" + this.plainContents + "]";
    }

    /**
     * An item counts as failed only when its param is not exactly {"status":false} and its status
     * is not SUCCESS, so items with that param are ignored whatever their status. The loop does
     * not stop early, and an empty list gives true.
     */
    public boolean isAllSucceeded() {
        boolean allResult = true;
        for (ProfileContentItem item : (List<ProfileContentItem>) this.contents) {
            if (!"{\"status\":false}".equals(item.getParam()) && ProfileContentItem.AppliedStatus.SUCCESS != item.getStatus()) {
                allResult = false;
            }
        }
        return allResult;
    }

    public boolean isDeviceOwner() {
        // A null or differing manage kind gives false.
        return this.manageKind != null && this.manageKind.equals(ProfileTable.ManageKind.DEVICE_OWNER.getValue());
    }

    public boolean isNoGooglePlay() {
        return this.deviceKind != null && this.deviceKind.equals(ProfileTable.DeviceKind.NO_GOOGLE_PLAY.getValue());
    }

    public boolean isXperia() {
        return this.deviceKind != null && this.deviceKind.equals(ProfileTable.DeviceKind.XPERIA.getValue());
    }

    public void setState(int state2) {
        this.state = state2;
    }

    public void setPayload(String payload2) {
        this.payload = payload2;
    }

    public void setCommandId(String commandId2) {
        this.commandId = commandId2;
    }

    public void setContents(List contents2) {
        this.contents = contents2;
    }

    public void setDescription(String description2) {
        this.description = description2;
    }

    public void setDeviceId(String deviceId2) {
        this.deviceId = deviceId2;
    }

    public void setDeviceKind(String deviceKind2) {
        this.deviceKind = deviceKind2;
    }

    public void setDomain(String domain2) {
        this.domain = domain2;
    }

    public void setManageKind(String manageKind2) {
        this.manageKind = manageKind2;
    }

    public void setName(String name2) {
        this.name = name2;
    }

    public void setPasscode(String passcode2) {
        this.passcode = passcode2;
    }

    public void setPlainContents(String plainContents2) {
        this.plainContents = plainContents2;
    }

    public void setReceiveTime(long receiveTime2) {
        this.receiveTime = receiveTime2;
    }

    public void setRequestType(String requestType2) {
        this.requestType = requestType2;
    }

    public void setStartTime(long startTime2) {
        this.startTime = startTime2;
    }

    public void setUuid(String uuid2) {
        this.uuid = uuid2;
    }

    public void setVersion(int version2) {
        this.version = version2;
    }

    public int getState() {
        return this.state;
    }

    public String getPayload() {
        return this.payload;
    }

    public String getCommandId() {
        return this.commandId;
    }

    public List<ProfileContentItem> getContents() {
        return this.contents;
    }

    public String getDescription() {
        return this.description;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getDeviceKind() {
        return this.deviceKind;
    }

    public String getDomain() {
        return this.domain;
    }

    public String getManageKind() {
        return this.manageKind;
    }

    public String getName() {
        return this.name;
    }

    public String getPasscode() {
        return this.passcode;
    }

    public String getPlainContents() {
        return this.plainContents;
    }

    /**
     * Returns the same field as getProfileType.
     */
    public ProfileTable.ProfileType getType() {
        return this.type;
    }

    public long getReceiveTime() {
        return this.receiveTime;
    }

    public String getRequestType() {
        return this.requestType;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public ProfileTable.ProfileType getProfileType() {
        return this.type;
    }

    public String getUuid() {
        return this.uuid;
    }

    public int getVersion() {
        return this.version;
    }
}
