/*
 * Holds phone-number prefixes, each tagged with an integer type, and tests a number against the
 * prefixes of one type.
 */
package app.prefs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.syneren.android.mdm.model.SynerenProvider;

public abstract class OutgoingNumbers {
    final public static Uri contentUri = Uri.withAppendedPath(SynerenProvider.getBaseUri(), "outgoingnumberlist");


    public static Uri insertNumber(Context context, String number, int type) {
        ContentValues values = new ContentValues();
        values.put("tel", number);
        values.put("type", type);
        return context.getContentResolver().insert(contentUri, values);
    }

    /**
     * Stops at the first stored prefix the number starts with, so stored "090" matches "0901234",
     * and an empty stored prefix matches any number. Type 2 returns true when some prefix matched
     * and type 1 returns true when none did; every other type returns false.
     */
    public static boolean checkNumber(Context context, String number, int type) {
        boolean over = false;

        try (Cursor cursor = context.getContentResolver().query(contentUri, new String[]{"tel"}, "type = ?",
                new String[]{String.valueOf(type)}, null)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String tel = cursor.getString(cursor.getColumnIndex("tel"));
                        over = number.startsWith(tel);
                    } while (cursor.moveToNext() && !over);
                }
            }
        }

        switch (type) {
            case 2:
                return over;
            case 1:
                return !over;
            default:
                return false;
        }
    }

    public static void deleteAll(Context context) {
        context.getContentResolver().delete(contentUri, null, null);
    }
}
