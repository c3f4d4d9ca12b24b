/*
 * Keeps Wi-Fi network entries as ssid and bssid pairs tagged with an integer type, and tests
 * whether a given network matches any entry of one type.
 */
package app.prefs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.syneren.android.mdm.model.SynerenProvider;

import app.util.Logger;

public abstract class WifiAccessIds {
    final public static Uri contentUri = Uri.withAppendedPath(SynerenProvider.getBaseUri(), "wifiaccessidlist");

    public static Uri insertWifiAccessId(Context context, String ssid, String bssid, int type) {
        // An entry needs at least one of ssid or bssid; otherwise nothing is inserted and null is
        // returned.
        if (context == null || (TextUtils.isEmpty(ssid) && TextUtils.isEmpty(bssid))) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("ssid", ssid);
        values.put("bssid", bssid);
        values.put("type", type);
        return context.getContentResolver().insert(contentUri, values);
    }

    public static boolean checkWifiAccessId(Context context, String ssid, String bssid, int type) {
        if (context == null || (TextUtils.isEmpty(ssid) && TextUtils.isEmpty(bssid))) {
            return false;
        }

        // Nulls become empty strings so that both values can be bound as arguments and compared
        // against entries that carry only one side.
        ssid = ssid == null ? "" : ssid;
        bssid = bssid == null ? "" : bssid;

        // matches the exact pair, an ssid-only entry or a bssid-only entry
        StringBuilder query = new StringBuilder();
        query.append("((ssid = ? and bssid = ?)");
        query.append(" or (ssid = ? and bssid = ?)");
        query.append(" or (ssid = ? and bssid = ?))");
        query.append(" and type = ?");

        try (Cursor cursor = context.getContentResolver().query(contentUri, new String[]{"ssid", "bssid"},
                        query.toString(),
                        new String[]{ssid, bssid, ssid, "", "", bssid, String.valueOf(type)}, null)) {
            Logger.debug("count :" + cursor.getCount());
            // Type 2 returns true when any row matched and type 1 returns true when none did;
            // other types return false.
            switch (type) {
                case 2:
                    return cursor.moveToFirst();
                case 1:
                    return !cursor.moveToFirst();
            }

            return false;
        }
    }

    public static void deleteAll(Context context) {
        if (context == null) {
            return;
        }

        context.getContentResolver().delete(contentUri, null, null);
    }
}
