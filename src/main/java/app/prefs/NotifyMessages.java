/*
 * Stores notification messages as rows of a content-provider table and hands them out as TaskState
 * objects. queryMessages is the single read path: it sorts by time, reads each row and maps
 * message to name, is_read to done and time to last-run time, and getMessage and getMessages
 * narrow it. insertMessage returns the new row's URI, which parseId turns back into an id so that
 * setReadByUri can pass it to setRead.
 */
package app.prefs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.util.Logger;
import com.syneren.android.mdm.syneren.TaskState;
import com.syneren.android.mdm.model.SynerenProvider;

import java.util.ArrayList;
import java.util.List;

public abstract class NotifyMessages {
    final public static Uri contentUri = Uri.withAppendedPath(SynerenProvider.getBaseUri(), "notifymessagelist");

    /**
     * Takes the second path segment as the id, so a URI ending in notifymessagelist/42 gives 42. A
     * null URI, fewer than two segments, an empty segment or a non-numeric segment all give -1.
     */
    public static long parseId(Uri mesUri) {
        if (mesUri != null) {
            List<String> segments = mesUri.getPathSegments();
            if (segments.size() > 1) {
                String idText = segments.get(1);
                if (!TextUtils.isEmpty(idText)) {
                    try {
                        return Long.valueOf(idText).longValue();
                    } catch (NumberFormatException nfe) {
                        // ignore this uri
                    }
                }
            }
        }
        return -1L;
    }

    /**
     * The row limit travels inside the sort-order string: descending with limit 10 becomes "time
     * DESC LIMIT 10", while a limit of 0 or below adds no limit.
     */
    public static List queryMessages(Context context, String selection, String[] selectionArgs, boolean descending, int limit) {
        List list = new ArrayList();
        StringBuilder orderpart = new StringBuilder();
        orderpart.append("time");
        orderpart.append(descending ? " DESC" : " ASC");
        if (limit > 0) {
            orderpart.append(" LIMIT " + limit);
        }
        // Any exception from the query or from reading columns is logged, and the rows collected
        // so far are returned, so callers get an empty or partial list rather than an error.
        try {
            try (Cursor cursor = context.getContentResolver()
                    .query(contentUri,
                            null,
                            selection,
                            selectionArgs,
                            orderpart.toString())) {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            long id = cursor.getInt(cursor.getColumnIndex("_id"));
                            String mes = cursor.getString(cursor.getColumnIndex("message"));
                            boolean read = cursor.getInt(cursor.getColumnIndex("is_read")) > 0;
                            long time = cursor.getLong(cursor.getColumnIndex("time"));
                            TaskState e = new TaskState();
                            e.setId(id);
                            e.setName(mes);
                            e.setDone(read);
                            e.setLastRunTime(time);
                            list.add(e);
                        } while (cursor.moveToNext());
                    }
                }
            }
        } catch (Exception e) {
            Logger.errorWithCause("fail(get notify messages.)", e);
        }

        return list;
    }

    public static TaskState getMessage(Context context, long id) {
        // Ascending order with no limit; the first matching row is returned, or null when none
        // match.
        List list = queryMessages(context, "_id=?", new String[] {String.valueOf(id)}, false, -1);
        return list.size() > 0 ? (TaskState)list.get(0) : null;
    }

    public static Uri insertMessage(Context context, String mes, long time, boolean read) {
        // Nothing is written when the context is missing or the time is zero or negative.
        if (context == null || time <= 0) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("message", mes);
        values.put("time", time);
        values.put("is_read", read);
        return context.getContentResolver().insert(contentUri, values);
    }

    public static void setRead(Context context, long id, boolean read) {
        // An id of -1 is skipped because it is the value parseId returns for an unusable URI.
        if (context == null || id == -1) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("is_read", read);
        context.getContentResolver().update(contentUri, values, "_id=?", new String[] {String.valueOf(id)});
    }

    public static void setReadByUri(Context context, Uri uri, boolean read) {
        if (context == null) {
            return;
        }

        long id = parseId(uri);
        if (id > -1) {
            setRead(context, id, read);
        }
    }

    public static void deleteAll(Context context) {
        if (context == null) {
            return;
        }

        context.getContentResolver().delete(NotifyMessages.contentUri, null, null);
    }

    public static List getMessages(Context context, boolean descending, int limit) {
        // Null selection and arguments read every row.
        return queryMessages(context, null, null, descending, limit);
    }
}
