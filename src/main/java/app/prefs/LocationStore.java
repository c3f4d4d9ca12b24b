/*
 * Keeps LocationData rows in the firestore_locations provider table. insertLocation writes one row
 * and getRecentLocations reads the rows whose time lies in the hour ending at a given moment.
 * countLocationsBefore counts strictly older rows, deleteLocation removes one row by _id, and
 * clearLocations removes them all. Times are epoch milliseconds.
 */
package app.prefs;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.syneren.android.mdm.model.SynerenProvider;

import java.util.ArrayList;
import java.util.List;

import app.config.LocationData;

public abstract class LocationStore {

    public static final Uri locationUri = Uri.withAppendedPath(SynerenProvider.getBaseUri(), "firestore_locations");

    /**
     * Both ends of the window are inclusive: a timestamp of 7,200,000 selects rows timed from
     * 3,600,000 to 7,200,000. The row's _id becomes the LocationData id that deleteLocation takes.
     * A null or empty cursor gives an empty list.
     */
    public static List getRecentLocations(Context context, long timestamp) {
        List list = new ArrayList();
        // Locations recorded within the last hour up to the given time
        String start = String.valueOf(timestamp - 3600000L);
        String end = String.valueOf(timestamp);
        String selection = "time>=? and time <=?";
        try (Cursor cursor = context.getContentResolver().query(locationUri, null, selection,
                new String[]{start, end}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                    String domain = cursor.getString(cursor.getColumnIndex("domain"));
                    String synerenKey = cursor.getString(cursor.getColumnIndex("clomokey"));
                    String device = cursor.getString(cursor.getColumnIndex("device"));
                    String osType = cursor.getString(cursor.getColumnIndex("ostype"));
                    Double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                    Double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                    Double accuracy = cursor.getDouble(cursor.getColumnIndex("accuracy"));
                    Double altitude = cursor.getDouble(cursor.getColumnIndex("altitude"));
                    Long time = cursor.getLong(cursor.getColumnIndex("time"));
                    String imei = cursor.getString(cursor.getColumnIndex("imei"));
                    String serial = cursor.getString(cursor.getColumnIndex("serial"));
                    String phoneNumber = cursor.getString(cursor.getColumnIndex("phonenumber"));
                    String provider = cursor.getString(cursor.getColumnIndex("provider"));
                    LocationData location = new LocationData(id, domain, synerenKey, device, osType, latitude,
                            longitude, accuracy, altitude, time,
                            imei, serial, phoneNumber, provider);
                    list.add(location);
                } while (cursor.moveToNext());
            }
        }
        return list;
    }

    /**
     * Counts rows timed strictly before timestamp; a null context returns 0 without a query.
     */
    public static int countLocationsBefore(Context context, long timestamp) {
        int count = 0;
        String limit = String.valueOf(timestamp);
        if (null == context) {
            return count;
        }

        String selection = "time<?";
        try (Cursor cursor = context.getContentResolver().query(locationUri, null, selection,
                new String[]{limit}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getCount();
            }
        }

        return count;
    }

    /**
     * _id is not written, so the provider assigns it, and any id held by the LocationData is not
     * stored.
     */
    public static void insertLocation(Context context, LocationData location) {
        ContentValues value = new ContentValues();
        value.put("domain", location.getDomain());
        value.put("clomokey", location.getSynerenKey());
        value.put("device", location.getDeviceName());
        value.put("ostype", location.getOsType());
        value.put("latitude", Double.valueOf(location.getLatitude()));
        value.put("longitude", Double.valueOf(location.getLongitude()));
        value.put("accuracy", Double.valueOf(location.getAccuracy()));
        value.put("altitude", Double.valueOf(location.getAltitude()));
        value.put("time", Long.valueOf(location.getTime()));
        value.put("imei", location.getImei());
        value.put("serial", location.getSerialNo());
        value.put("phonenumber", location.getPhoneNumber());
        value.put("provider", location.getProvider());
        context.getContentResolver().insert(locationUri, value);
    }

    /**
     * id is the _id read back by getRecentLocations.
     */
    public static void deleteLocation(Context context, String id) {
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(locationUri, "_id=?", new String[]{id});
    }

    /**
     * Removes every stored location.
     */
    public static void clearLocations(Context context) {
        context.getContentResolver().delete(locationUri, null, null);
    }
}
