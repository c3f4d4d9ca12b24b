/*
 * Keeps one leave request as the row with _id 1 of a provider table. saveRequest writes that row,
 * first calling getRequest to choose between update and insert. getRequest reads the row back
 * through queryRequest, which hands the cursor to readUsageRequest to copy the first row into a
 * LeaveRequest. deleteAll empties the table, after which getRequest returns null until the next
 * save.
 */
package app.prefs;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.syneren.android.mdm.model.SynerenProvider;

import app.config.LeaveRequest;

public abstract class WorkSmartUsageRequests {
    final public static Uri contentUri = Uri.withAppendedPath(SynerenProvider.getBaseUri(), "worksmartsusagerequest");
    final private static String COLUMN_NAME_ID = "_id";
    final private static String COLUMN_NAME_REQUEST_ID = "requestid";
    final private static String COLUMN_NAME_STATUS = "status";
    final private static String COLUMN_NAME_REQUEST_AT = "requestat";
    final private static String COLUMN_NAME_REASON = "reason";
    final private static String COLUMN_NAME_START_AT_ORG = "startatorg";
    final private static String COLUMN_NAME_END_AT_ORG = "endatorg";
    final private static String COLUMN_NAME_START_AT = "startat";
    final private static String COLUMN_NAME_END_AT = "endat";

    /**
     * Copies only the first row of the result; a null cursor or an empty result gives null. The
     * _id column becomes the version, which is 1 for the row saveRequest writes.
     */
    private static LeaveRequest readUsageRequest(Cursor cursor) {
        LeaveRequest leaveRequest = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndex(COLUMN_NAME_ID);
                int requestIdIndex = cursor.getColumnIndex(COLUMN_NAME_REQUEST_ID);
                int statusIndex = cursor.getColumnIndex(COLUMN_NAME_STATUS);
                int requestAtIndex = cursor.getColumnIndex(COLUMN_NAME_REQUEST_AT);
                int reasonIndex = cursor.getColumnIndex(COLUMN_NAME_REASON);
                int startAtOrgIndex = cursor.getColumnIndex(COLUMN_NAME_START_AT_ORG);
                int endAtOrgIndex = cursor.getColumnIndex(COLUMN_NAME_END_AT_ORG);
                int startAtIndex = cursor.getColumnIndex(COLUMN_NAME_START_AT);
                int endAtIndex = cursor.getColumnIndex(COLUMN_NAME_END_AT);

                leaveRequest = new LeaveRequest();
                leaveRequest.setVersion(cursor.getInt(idIndex));
                leaveRequest.setRequestId(cursor.getInt(requestIdIndex));
                leaveRequest.setStatus(cursor.getString(statusIndex));
                leaveRequest.setRequestAt(cursor.getString(requestAtIndex));
                leaveRequest.setReason(cursor.getString(reasonIndex));
                leaveRequest.setStartAtText(cursor.getString(startAtOrgIndex));
                leaveRequest.setEndAtText(cursor.getString(endAtOrgIndex));
                leaveRequest.setStartTime(cursor.getLong(startAtIndex));
                leaveRequest.setEndTime(cursor.getLong(endAtIndex));
            }
        }

        return leaveRequest;
    }

    public static void deleteAll(Context context) {
        // Deletes every row, including the one getRequest reads.
        context.getContentResolver().delete(contentUri, null, null);
    }

    /**
     * The column name is joined into the selection text while the id is bound as an argument, so
     * (5, "requestid") queries "requestid=?" with "5".
     */
    public static LeaveRequest queryRequest(Context context, int id, String idColumn) {
        String selection = idColumn + "=?";

        try (Cursor cursor = context.getContentResolver().query(contentUri, null, selection,
                new String[]{String.valueOf(id)}, null)) {
            // The try closes the cursor after readUsageRequest has copied the values out, so the
            // returned object does not depend on it.
            return readUsageRequest(cursor);
        }
    }

    public static LeaveRequest getRequest(Context context) {
        return queryRequest(context, 1, COLUMN_NAME_ID);
    }

    public static void saveRequest(Context context, LeaveRequest request) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // The fixed id 1 lets getRequest find this row again and keeps the table to a single saved
        // request.
        values.put(COLUMN_NAME_ID, 1);
        values.put(COLUMN_NAME_REQUEST_ID, request.getRequestId());
        values.put(COLUMN_NAME_STATUS, request.getStatus());
        values.put(COLUMN_NAME_REQUEST_AT, request.getRequestAt());
        values.put(COLUMN_NAME_REASON, request.getReason());
        values.put(COLUMN_NAME_START_AT_ORG, request.getStartAtText());
        values.put(COLUMN_NAME_END_AT_ORG, request.getEndAtText());
        values.put(COLUMN_NAME_START_AT, request.getStartTime());
        values.put(COLUMN_NAME_END_AT, request.getEndTime());

        // An existing row is updated in place; otherwise a new row with id 1 is inserted.
        if (getRequest(context) != null) {
            resolver.update(contentUri, values, "_id='1'", null);
        } else {
            resolver.insert(contentUri, values);
        }
    }
}
