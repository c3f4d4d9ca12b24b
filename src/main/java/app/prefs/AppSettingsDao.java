package app.prefs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.syneren.android.mdm.model.SynerenProvider;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import app.config.AppPolicy;
import app.util.Logger;

/**
 * App-setting profiles (managed configurations and permission grants of one app each), kept in
 * table AppSettingProfiles (provider path appsettingprofiles). As AppPolicy.fromJson fills it,
 * AppPolicy keeps the profile uuid in packageName and the profile version in type; the app's
 * package is productId.
 */
public abstract class AppSettingsDao {
    public static final Uri contentUri = Uri.withAppendedPath(SynerenProvider.getBaseUri(), "appsettingprofiles");

    public static Uri save(Context context, AppPolicy policy) {
        ContentValues values = new ContentValues();
        values.put("uuid", policy.getPackageName());
        values.put("productid", policy.getProductId());
        values.put("permissions", policy.getPermissionsJson());
        values.put("restrictions", policy.getRestrictionsJson());
        values.put("version", policy.getType());
        return context.getContentResolver().insert(contentUri, values);
    }

    public static int deleteByUuid(Context context, String uuid) {
        return context.getContentResolver().delete(contentUri, "uuid=?", new String[]{String.valueOf(uuid)});
    }

    /**
     * The policy stored for the profile, or null.
     */
    public static AppPolicy findByUuid(Context context, String uuid) {
        List<AppPolicy> list = query(context, "uuid=?", new String[]{String.valueOf(uuid)});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The policy stored for the app package, or null.
     */
    public static AppPolicy findByProductId(Context context, String productId) {
        List<AppPolicy> list = query(context, "productid=?", new String[]{String.valueOf(productId)});
        return list.isEmpty() ? null : list.get(0);
    }

    public static List<AppPolicy> getAll(Context context) {
        return query(context, null, null);
    }

    private static List<AppPolicy> query(Context context, String selection, String[] selectionArgs) {
        List<AppPolicy> list = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(contentUri, null, selection, selectionArgs, "_id ASC")) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(fromCursor(cursor));
                }
            }
        }
        return list;
    }

    private static AppPolicy fromCursor(Cursor cursor) {
        AppPolicy policy = new AppPolicy();
        policy.setIndex(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        policy.setPackageName(cursor.getString(cursor.getColumnIndexOrThrow("uuid")));
        policy.setProductId(cursor.getString(cursor.getColumnIndexOrThrow("productid")));
        policy.setType(cursor.getInt(cursor.getColumnIndexOrThrow("version")));
        String permissions = cursor.getString(cursor.getColumnIndexOrThrow("permissions"));
        String restrictions = cursor.getString(cursor.getColumnIndexOrThrow("restrictions"));
        policy.setPermissionsJson(permissions);
        policy.setRestrictionsJson(restrictions);
        try {
            policy.parsePermissions(permissions == null ? null : new JSONArray(permissions));
            policy.parseRestrictions(restrictions == null ? null : new JSONArray(restrictions));
        } catch (JSONException e) {
            Logger.warn("AppSettingsDao: stored policy is not JSON: " + e.getMessage());
        }
        return policy;
    }
}
