package app.prefs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.syneren.android.mdm.model.SynerenProvider;
import com.syneren.android.mdm.syneren.addplug.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.util.Logger;
import app.util.PhoneInfo;

/**
 * Command results that could not be sent yet, kept in table Cmdresult (provider path cmdresult)
 * until SynerenWorkerService sends them. The table has no device id, domain or passcode columns:
 * those are filled in again on reading, the same way incoming commands get them.
 */
public abstract class CommandResultDao {
    public static final Uri contentUri = Uri.withAppendedPath(SynerenProvider.getBaseUri(), "cmdresult");

    /**
     * Times are stored as their millisecond values in the TEXT columns; a value is stored as its
     * text.
     */
    public static Uri insertResult(Context context, Result result) {
        ContentValues values = new ContentValues();
        values.put("command_id", result.getCommandId());
        values.put("request_type", result.getRequestType());
        values.put("status", result.isStatus() ? 1 : 0);
        values.put("value", result.getValue() == null ? null : String.valueOf(result.getValue()));
        values.put("error", result.getError());
        values.put("receive_time", String.valueOf(result.getReceiveTime()));
        values.put("start_time", String.valueOf(result.getStartTime()));
        values.put("retry_count", result.getRetryCount());
        return context.getContentResolver().insert(contentUri, values);
    }

    public static int deleteByCommandId(Context context, String commandId) {
        return context.getContentResolver().delete(contentUri, "command_id=?", new String[]{String.valueOf(commandId)});
    }

    /**
     * All stored results, oldest first; an empty list when there are none.
     */
    public static List<Result> getAll(Context context) {
        List<Result> results = new ArrayList<>();
        String deviceId = PhoneInfo.getImei(context);
        String domain = (String) SharedPreferences2.getPreference(context, "domain", "");
        String passcode = (String) SharedPreferences2.getPreference(context, "passcode", "");
        try (Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, "_id ASC")) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Result result = new Result();
                    result.setDeviceId(deviceId);
                    result.setDomain(domain);
                    result.setPasscode(passcode);
                    result.setCommandId(cursor.getString(cursor.getColumnIndexOrThrow("command_id")));
                    result.setRequestType(cursor.getString(cursor.getColumnIndexOrThrow("request_type")));
                    result.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")) == 1);
                    result.setValue(readValue(cursor.getString(cursor.getColumnIndexOrThrow("value"))));
                    result.setError(cursor.getString(cursor.getColumnIndexOrThrow("error")));
                    result.setReceiveTime(readTime(cursor.getString(cursor.getColumnIndexOrThrow("receive_time"))));
                    result.setStartTime(readTime(cursor.getString(cursor.getColumnIndexOrThrow("start_time"))));
                    result.setRetryCount(cursor.getInt(cursor.getColumnIndexOrThrow("retry_count")));
                    results.add(result);
                }
            }
        }
        return results;
    }

    /**
     * A value stored from a JSON object or array is read back as one, so it is sent the same way.
     */
    private static Object readValue(String text) {
        if (text == null) {
            return null;
        }
        try {
            if (text.startsWith("{")) {
                return new JSONObject(text);
            } else if (text.startsWith("[")) {
                return new JSONArray(text);
            }
        } catch (JSONException e) {
            Logger.debug("CommandResultDao", "value is not JSON: " + e.getMessage());
        }
        return text;
    }

    private static long readTime(String text) {
        return Long.parseLong(text);
    }
}
