/*
 * Queues DeviceInfo records as rows of the infoqueue provider table for InfoSendService.
 * enqueueInfo inserts a row and then starts that service. getInfoQueue reads every row back,
 * countInfoQueue counts them, and deleteInfoItem removes one by _id. Each DeviceInfo field lives
 * in a column of a different name, so enqueueInfo and getInfoQueue must keep the same
 * field-to-column pairs.
 */
package app.prefs;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.syneren.android.mdm.syneren.DeviceInfo;
import com.syneren.android.mdm.model.SynerenProvider;
import com.syneren.android.mdm.service.InfoSendService;

import java.util.ArrayList;
import java.util.List;

public abstract class InfoQueue {

    public static final Uri infoQueueUri = Uri.withAppendedPath(SynerenProvider.getBaseUri(), "infoqueue");

    /**
     * Reads all rows in the provider's default order; a null or empty cursor gives an empty list.
     * The row's _id goes into packageName, which is the key deleteInfoItem expects.
     */
    public static List getInfoQueue(Context context) {
        List list = new ArrayList();

        try (Cursor cursor = context.getContentResolver().query(infoQueueUri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DeviceInfo info = new DeviceInfo();
                    info.setPackageName(cursor.getString(cursor.getColumnIndex("_id")));
                    info.setDeviceId(cursor.getString(cursor.getColumnIndex("uri")));
                    info.setSerialNumber(cursor.getString(cursor.getColumnIndex("domain")));
                    info.setImei(cursor.getString(cursor.getColumnIndex("passcode")));
                    info.setEmail(cursor.getString(cursor.getColumnIndex("clomokey")));
                    info.setPhoneNumber(cursor.getString(cursor.getColumnIndex("osversion")));
                    info.setToken(cursor.getString(cursor.getColumnIndex("appversion")));
                    info.setModel(cursor.getString(cursor.getColumnIndex("request_type")));
                    info.setEnabled(cursor.getInt(cursor.getColumnIndex("status")) == 1);
                    info.setLocked(cursor.getInt(cursor.getColumnIndex("statuschange")) == 1);
                    info.setPassword(cursor.getString(cursor.getColumnIndex("value")));
                    info.setTimestamp(cursor.getLong(cursor.getColumnIndex("time")));
                    info.setDescription(cursor.getString(cursor.getColumnIndex("extra")));
                    info.setUri(cursor.getString(cursor.getColumnIndex("controltype")));
                    list.add(info);
                } while (cursor.moveToNext());
            }
        }

        return list;
    }

    /**
     * A null context returns 0; otherwise the count of all rows in the table.
     */
    public static int countInfoQueue(Context context) {
        int count = 0;

        if (null == context) {
            return count;
        }

        try (Cursor cursor = context.getContentResolver().query(infoQueueUri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getCount();
            }
        }

        return count;
    }

    /**
     * Empty or null strings are left out so those columns take the table's defaults; model is
     * always written even when null. status and statuschange hold 1 or 0, and time holds the
     * timestamp as decimal text. The service is started only after the insert, so the new row is
     * already queued.
     */
    public static void enqueueInfo(Context context, DeviceInfo info) {
        ContentValues value = new ContentValues();
        if (!TextUtils.isEmpty(info.getDeviceId())) {
            value.put("uri", info.getDeviceId());
        }
        if (!TextUtils.isEmpty(info.getSerialNumber())) {
            value.put("domain", info.getSerialNumber());
        }
        if (!TextUtils.isEmpty(info.getImei())) {
            value.put("passcode", info.getImei());
        }
        if (!TextUtils.isEmpty(info.getEmail())) {
            value.put("clomokey", info.getEmail());
        }
        if (!TextUtils.isEmpty(info.getPhoneNumber())) {
            value.put("osversion", info.getPhoneNumber());
        }
        if (!TextUtils.isEmpty(info.getToken())) {
            value.put("appversion", info.getToken());
        }

        value.put("request_type", info.getModel());
        value.put("status", Integer.valueOf(info.isEnabled() ? 1 : 0));
        value.put("statuschange", Integer.valueOf(info.isLocked() ? 1 : 0));
        if (!TextUtils.isEmpty(info.getPassword())) {
            value.put("value", info.getPassword());
        }
        value.put("time", String.valueOf(info.getTimestamp()));

        String description = info.getDescription();
        if (!TextUtils.isEmpty(description)) {
            value.put("extra", description);
        }

        if (!TextUtils.isEmpty(info.getUri())) {
            value.put("controltype", info.getUri());
        }
        context.getContentResolver().insert(infoQueueUri, value);

        context.startService(new Intent(context, InfoSendService.class));
    }

    /**
     * id is the _id value that getInfoQueue placed in packageName.
     */
    public static void deleteInfoItem(Context context, String id) {
        context.getContentResolver().delete(infoQueueUri, "_id=?", new String[]{id});
    }
}
