/*
 * Keeps profiles that have not been processed yet in a separate provider table with the same
 * columns as the profiles table plus request data: retry count, device id, request type, command
 * id, domain, passcode, and receive and start times. getAllUnprocessedProfiles and
 * saveUnprocessedProfile map the same columns to the same ProfileData fields, so what one writes
 * the other reads back. Parsing of contents and the ProfileType enum are shared with ProfileTable,
 * and the save path is an upsert on uuid decided by hasUnprocessedProfile.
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

public abstract class UnprocessedProfileTable {
    /**
     * Content URI for the unprocessed table, built by appending this path to the provider's base
     * URI.
     */
    public static final Uri unprocessedUri = Uri.withAppendedPath(SynerenProvider.getBaseUri(), "unprocesssedprofile");

    /**
     * True when any row has the uuid, regardless of version; a null cursor gives false, and once a
     * cursor is returned the finally block closes it on every path.
     */
    public static boolean hasUnprocessedProfile(Context context, String uuid) {
        boolean ret = false;
        ContentResolver cr = context.getContentResolver();

        Cursor cursor = null;
        try {
            String where = "uuid=?";
            String[] args = { uuid };
            cursor = cr.query(unprocessedUri, null, where, args, null);

            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getCount() > 0) {
                    ret = true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    public static void deleteByUuidAndVersion(Context context, String uuid, int version) {
        ContentResolver cr = context.getContentResolver();
        String where = "uuid=? AND version=?";
        // String.valueOf makes a null uuid the text null, so it never reaches the arguments as
        // null; only rows matching both uuid and version are removed.
        cr.delete(unprocessedUri, where, new String[] { String.valueOf(uuid), String.valueOf(version) });
    }

    /**
     * Returns every row that has a non-empty uuid and contents that ProfileTable.parseContentItems
     * accepts, and skips the rest. The list is empty, never null, when nothing qualifies, and it
     * comes in the provider's default order because no sort order is passed.
     */
    public static List<ProfileData> getAllUnprocessedProfiles(Context context) {
        List<ProfileData> profiles = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(unprocessedUri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                        String contents = cursor.getString(cursor.getColumnIndex("contents"));
                        List<ProfileContentItem> contentItems = null;
                        if (contents != null) {
                            contentItems = ProfileTable.parseContentItems(contents);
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
                            profileData.setContents(contentItems);
                            profileData.setManageKind(
                                    cursor.getString(cursor.getColumnIndex("manage_kind")));
                            profileData
                                    .setDeviceKind(cursor.getString(cursor.getColumnIndex("device_kind")));

                            String payload = cursor.getString(cursor.getColumnIndex("applied_status"));
                            profileData.setPayload(payload);
                            // The applied_retry_count column is loaded into the ProfileData state,
                            // the same field saveUnprocessedProfile writes back to that column.
                            int processedCount = cursor.getInt(
                                    cursor.getColumnIndex("applied_retry_count"));
                            profileData.setState(processedCount);
                            String deviceId = cursor.getString(cursor.getColumnIndex(
                                    "device_id"));
                            profileData.setDeviceId(deviceId);
                            String requestType = cursor.getString(cursor.getColumnIndex(
                                    "request_type"));
                            profileData.setRequestType(requestType);
                            String commandId = cursor.getString(cursor.getColumnIndex(
                                    "command_id"));
                            profileData.setCommandId(commandId);
                            String domain = cursor.getString(cursor.getColumnIndex(
                                    "domain"));
                            profileData.setDomain(domain);
                            String passcode = cursor.getString(cursor.getColumnIndex(
                                    "passcode"));
                            profileData.setPasscode(passcode);
                            // Both times are read as longs, the same type saveUnprocessedProfile
                            // stores them as.
                            long receiveTime = cursor.getLong(
                                    cursor.getColumnIndex("receive_time"));
                            profileData.setReceiveTime(receiveTime);
                            long startTime = cursor.getLong(
                                    cursor.getColumnIndex("start_time"));
                            profileData.setStartTime(startTime);

                            profiles.add(profileData);
                        }
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return profiles;
    }

    /**
     * Upserts on uuid alone, so saving a new version of a stored uuid replaces that row instead of
     * adding one. Unlike ProfileTable.saveProfile, it keeps the payload in applied_status rather
     * than clearing it, and it writes the state into applied_retry_count.
     */
    public static void saveUnprocessedProfile(Context context, ProfileData profileData,
            ProfileTable.ProfileType profileType) {
        ContentValues values = new ContentValues();
        values.put("uuid", profileData.getUuid());
        values.put("name", profileData.getName());
        values.put("version", Integer.valueOf(profileData.getVersion()));
        values.put("description", profileData.getDescription());
        values.put("contents", profileData.getPlainContents());
        values.put("manage_kind", profileData.getManageKind());
        values.put("device_kind", profileData.getDeviceKind());
        // A null profileType leaves the type column out, so an update keeps the stored type.
        if (profileType != null) {
            values.put("type", profileType.getStoreValue());
        }
        values.put("applied_status", profileData.getPayload());
        values.put("applied_retry_count", Integer.valueOf(profileData.getState()));
        values.put("device_id", profileData.getDeviceId());
        values.put("request_type", profileData.getRequestType());
        values.put("command_id", profileData.getCommandId());
        values.put("domain", profileData.getDomain());
        values.put("passcode", profileData.getPasscode());
        values.put("receive_time", Long.valueOf(profileData.getReceiveTime()));
        values.put("start_time", Long.valueOf(profileData.getStartTime()));

        ContentResolver cr = context.getContentResolver();
        boolean hasProfile = hasUnprocessedProfile(context, profileData.getUuid());
        if (hasProfile) {
            String where = "uuid=?";
            String[] args = new String[] { profileData.getUuid() };
            cr.update(unprocessedUri, values, where, args);
        } else {
            cr.insert(unprocessedUri, values);
        }
    }
}
