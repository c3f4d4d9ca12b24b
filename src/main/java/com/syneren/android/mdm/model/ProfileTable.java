/*
 * Reads and writes rows of the profiles table of the app's content provider and turns each row
 * into a ProfileData, parsing the contents column as a JSON array of ProfileContentItem strings
 * through parseContentItems. The single-row getters and queryProfiles share one rule: a row
 * becomes a ProfileData only when its contents are non-empty and parse; otherwise the getter
 * returns null or the row is left out of the list. saveProfile is an upsert keyed on uuid alone:
 * it calls hasProfile first and then updates or inserts. The ProfileType store value is the text
 * kept in the type column, which deleteByType and saveProfile write and match against.
 */
package com.syneren.android.mdm.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;

import app.config.ProfileData;

import java.util.ArrayList;
import java.util.List;

import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class ProfileTable {
    /**
     * Each constant carries the exact text written to and matched in the type column, so changing
     * a store value would stop rows already stored under the old text from matching.
     */
    public static enum ProfileType {
        OTHERS("Others"),
        DEVICE_SETTING("DeviceSetting"),
        RESTRICT_APPS("RestrictApps"),
        VPN_SETTINGS("VpnSettings"),
        MMS_SETTINGS("MmsSettings"),
        APP_SETTINGS("AppSettings"),
        DEVICE_OWNER_SETTING("DeviceOwnerSetting"),
        MANAGED("Managed"),
        SERVICE_SETTINGS("ServiceSettings"),
        GEO_FENCING_SETTING("GeoFenceSetting"),
        LOCK_TASK_SETTING("LockTaskSetting"),
        DEDICATED_DEVICE_SETTING("DedicatedDeviceSetting");

        private String storeValue;

        private ProfileType(String value) {
            this.storeValue = value;
        }

        public String getStoreValue() {
            return storeValue;
        }
    }

    public static enum ManageKind {
        NORMAL("normal"),
        DEVICE_OWNER("device_owner");

        private String value;

        private ManageKind(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static enum DeviceKind {
        NORMAL("normal"),
        XPERIA("xperia"),
        NO_GOOGLE_PLAY("no_google_play");

        private String value;

        private DeviceKind(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Content URI of the profiles table, built by appending the profiles path to the provider's
     * base URI; every query, insert, update and delete in this class goes through it.
     */
    public static final Uri profilesUri = Uri.withAppendedPath(SynerenProvider.getBaseUri(), "profiles");

    public static final Integer defaultVersion = Integer.valueOf(1);

    /**
     * True when at least one row has the given uuid, whatever its version; a null cursor gives
     * false, and try-with-resources closes the cursor on every path.
     */
    public static boolean hasProfile(Context context, String uuid) {
        boolean ret = false;
        ContentResolver cr = context.getContentResolver();
        try (Cursor cursor = cr.query(profilesUri, null, "uuid=?", new String[] { uuid }, null)) {
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getCount() > 0) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    public static void deleteByType(Context context, ProfileType type) {
        ContentResolver cr = context.getContentResolver();
        // Matches rows whose type column equals the enum's store value, e.g. RESTRICT_APPS deletes
        // every row stored with type RestrictApps.
        cr.delete(profilesUri, "type='" + type.getStoreValue() + "'", null);
    }

    public static void deleteByUuidAndVersion(Context context, String uuid, int version) {
        ContentResolver cr = context.getContentResolver();
        String where = "uuid=? AND version=?";
        // String.valueOf turns a null uuid into the text null, so the selection arguments never
        // hold a null element; only rows matching both this uuid and this version are removed.
        cr.delete(profilesUri, where, new String[] { String.valueOf(uuid), String.valueOf(version) });
    }

    /**
     * Returns only the first matching row in the provider's default order, since no sort order is
     * given. It returns null when nothing matches or when that first row's contents are empty or
     * fail to parse, even if a later row of the same type would parse.
     */
    public static ProfileData getProfileByType(Context context, String type) {
        ProfileData profileData = null;
        ContentResolver cr = context.getContentResolver();
        String where = "type=?";
        String[] args = { type };
        try (Cursor cursor = cr.query(profilesUri, null, where, args, null)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String contents = cursor.getString(cursor.getColumnIndex("contents"));
                    List<ProfileContentItem> contentItems = null;
                    // parseContentItems gives null for empty or non-array text, but an empty array
                    // such as [] gives an empty list, so a row holding [] still produces a
                    // ProfileData with no items.
                    if (contents != null) {
                        contentItems = parseContentItems(contents);
                    }
                    if (!TextUtils.isEmpty(contents) && contentItems != null) {
                        profileData = new ProfileData();
                        profileData.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                        profileData.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
                        profileData.setName(cursor.getString(cursor.getColumnIndex("name")));
                        profileData.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                        profileData.setPlainContents(contents);
                        profileData.setTypeByStoreValue(cursor.getString(cursor.getColumnIndex("type")));
                        // The applied_status column is what ProfileData receives as its payload.
                        String payload = cursor.getString(cursor.getColumnIndex("applied_status"));
                        profileData.setPayload(payload);
                        profileData.setContents(contentItems);
                        profileData
                                .setManageKind(cursor.getString(cursor.getColumnIndex("manage_kind")));
                        profileData.setDeviceKind(cursor.getString(cursor.getColumnIndex("device_kind")));
                    }
                }
            }
        }

        return profileData;
    }

    /**
     * Reads the profile with the given uuid and version from the profiles table.
     */
    public static ProfileData getProfileByUuidAndVersion(Context context, String uuid, int version) {
        ProfileData profileData = null;
        ContentResolver cr = context.getContentResolver();
        String where = "uuid=? AND version=?";
        String[] args = { uuid, String.valueOf(version) };
        try (Cursor cursor = cr.query(profilesUri, null, where, args, null)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String contents = cursor.getString(cursor.getColumnIndex("contents"));
                    List<ProfileContentItem> contentItems = null;
                    if (contents != null) {
                        contentItems = parseContentItems(contents);
                    }
                    if (!TextUtils.isEmpty(contents) && contentItems != null) {
                        profileData = new ProfileData();
                        // The uuid comes from the argument rather than the row, since the
                        // selection already matched it exactly; version is still read from the
                        // row.
                        profileData.setUuid(uuid);
                        profileData.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
                        profileData.setName(cursor.getString(cursor.getColumnIndex("name")));
                        profileData.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                        profileData.setPlainContents(contents);
                        profileData.setTypeByStoreValue(cursor.getString(cursor.getColumnIndex("type")));
                        String payload = cursor.getString(cursor.getColumnIndex("applied_status"));
                        profileData.setPayload(payload);
                        profileData.setContents(contentItems);
                        profileData
                                .setManageKind(cursor.getString(cursor.getColumnIndex("manage_kind")));
                        profileData.setDeviceKind(cursor.getString(cursor.getColumnIndex("device_kind")));
                    }
                }
            }
        }

        return profileData;
    }

    /**
     * Builds a ProfileData for each row that has a non-empty uuid and contents that parse, and
     * skips the rest without logging, so the list can be shorter than the cursor. It never returns
     * null and gives an empty list when nothing matches or the cursor is null.
     */
    private static List<ProfileData> queryProfiles(Context context, String where, String[] args) {
        List<ProfileData> profiles = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        try (Cursor cursor = cr.query(profilesUri, null, where, args, null)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                        String contents = cursor.getString(cursor.getColumnIndex("contents"));
                        List<ProfileContentItem> contentItems = null;
                        if (contents != null) {
                            contentItems = parseContentItems(contents);
                        }
                        if (!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(contents) && contentItems != null) {
                            ProfileData profileData = new ProfileData();
                            profileData.setUuid(uuid);
                            profileData.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
                            profileData.setName(cursor.getString(cursor.getColumnIndex("name")));
                            profileData
                                    .setDescription(cursor.getString(cursor.getColumnIndex("description")));
                            profileData.setPlainContents(contents);
                            profileData
                                    .setTypeByStoreValue(cursor.getString(cursor.getColumnIndex("type")));
                            String payload = cursor.getString(cursor.getColumnIndex("applied_status"));
                            profileData.setPayload(payload);
                            profileData.setContents(contentItems);
                            profileData.setManageKind(
                                    cursor.getString(cursor.getColumnIndex("manage_kind")));
                            profileData
                                    .setDeviceKind(cursor.getString(cursor.getColumnIndex("device_kind")));
                            profiles.add(profileData);
                        }
                    } while (cursor.moveToNext());
                }
            }
        }

        return profiles;
    }

    /**
     * Scans every profile row, newest _id first, because no selection is passed, and collects
     * items of the given type from all of them, so the result mixes items from different profiles
     * in that order. A row whose contents fail to parse is logged and skipped, but items already
     * added from that row before the failure stay in the list.
     */
    public static List<ProfileContentItem> getContentItemsByType(Context context, String type) {
        List<ProfileContentItem> vpnSettings = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        String where = null;
        String[] args = null;
        try (Cursor cursor = cr.query(profilesUri, null, where, args, "_id DESC")) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String contents = cursor.getString(cursor.getColumnIndex("contents"));
                        try {
                            JSONArray contentsArr = new JSONArray(contents);
                            for (int i = 0; i < contentsArr.length(); i++) {
                                String item = contentsArr.getString(i);
                                ProfileContentItem contentItem = ProfileContentItem.parse(item);
                                // The requested type is compared with each item's own type, not
                                // with the row's type column, so a profile stored under any
                                // ProfileType can contribute items.
                                if (type.equals(contentItem.getType())) {
                                    vpnSettings.add(contentItem);
                                }
                            }
                        } catch (JSONException e) {
                            Logger.warnWithCause("printstack trace", e);
                        } catch (Exception e) {
                            Logger.warnWithCause("printstack trace", e);
                        }
                    } while (cursor.moveToNext());
                }
            }
        }

        return vpnSettings;
    }

    public static List<ProfileData> getProfilesByType(Context context, String type) {
        String where = "type=?";
        String[] args = { type };
        return queryProfiles(context, where, args);
    }

    /**
     * Returns null for null or empty text and when the text is not a JSON array. If parsing an
     * element throws partway through, the list of items parsed before it is returned, e.g. a
     * three-element array failing at index 2 gives two items.
     */
    public static List<ProfileContentItem> parseContentItems(String contents) {
        List<ProfileContentItem> items = null;
        try {
            if (!TextUtils.isEmpty(contents)) {
                JSONArray jsonItemsArray = new JSONArray(contents);
                items = new ArrayList<>();
                for (int i = 0; i < jsonItemsArray.length(); i++) {
                    items.add(ProfileContentItem.parse(jsonItemsArray.getString(i)));
                }
            }
        } catch (JSONException e) {
            Logger.warnWithCause("printstack trace", e);
        } catch (Exception e) {
            Logger.warnWithCause("printstack trace", e);
        }

        return items;
    }

    /**
     * Upserts by uuid alone, with hasProfile deciding between update and insert, so saving version
     * 2 of a stored uuid overwrites that row's version 1 data rather than adding a second row.
     */
    public static void saveProfile(Context context, ProfileData profileData, ProfileType profileType) {
        ContentValues values = new ContentValues();
        values.put("uuid", profileData.getUuid());
        values.put("name", profileData.getName());
        values.put("version", Integer.valueOf(profileData.getVersion()));
        values.put("description", profileData.getDescription());
        values.put("contents", profileData.getPlainContents());
        values.put("manage_kind", profileData.getManageKind());
        values.put("device_kind", profileData.getDeviceKind());
        // With a null profileType the type column is left out, so an update keeps the stored type
        // and an insert leaves the column to the provider.
        if (profileType != null) {
            values.put("type", profileType.getStoreValue());
        }
        // Every save clears applied_status, so the payload read back by the getters is null until
        // something else writes that column.
        values.putNull("applied_status");

        ContentResolver cr = context.getContentResolver();
        boolean hasProfile = hasProfile(context, profileData.getUuid());
        if (hasProfile) {
            String where = "uuid=?";
            String[] args = new String[] { profileData.getUuid() };
            cr.update(profilesUri, values, where, args);
        } else {
            cr.insert(profilesUri, values);
        }
    }

    /**
     * Uses the same filtering as queryProfiles with no selection, so rows with an empty uuid or
     * contents that don't parse are left out.
     */
    public static List<ProfileData> getAllProfiles(Context context) {
        return queryProfiles(context, null, null);
    }
}
