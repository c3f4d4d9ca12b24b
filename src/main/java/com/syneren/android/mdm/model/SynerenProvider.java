/*
 * Serves the app's SQLite tables through one content provider authority, mapping each URI path to
 * a table. onCreate registers the path codes on the static UriMatcher and creates the
 * DatabaseHelper, using device-protected storage on Nougat and later. getDatabase then opens one
 * writable database lazily and keeps it for all later calls. query, insert, update and delete each
 * resolve their table through getTableName, and the write methods run inside their own
 * transaction. applyBatch wraps a whole batch in one outer transaction so its operations commit or
 * roll back together. The authority and base URI are static and shared with contract classes such
 * as BackUpAgentContract.
 */
package com.syneren.android.mdm.model;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.util.DeviceCapabilities;

/**
 * ContentProvider backed by the app's SQLite database.
 */
public class SynerenProvider
        extends ContentProvider {
    /**
     * Static, so it is shared by every provider instance and by the contract classes that build
     * URIs from it.
     */
    protected static String authority;
    protected static List<String> allowedPackages;
    /**
     * UriMatcher used to match against incoming requests
     */
    protected static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Created in onCreate; getDatabase dereferences it, so no database access can work before
     * onCreate has run.
     */
    protected DatabaseHelper dbHelper;
    private static Uri baseUri;
    /**
     * Reference to the database. This will be set the first time it is
     * requested and then kept open.
     */
    private SQLiteDatabase database;

    /**
     * Sets the default authority and base URI when the system instantiates the provider, before
     * onCreate registers paths under that authority.
     */
    public SynerenProvider() {
        setAuthority("com.syneren.android.provider");
    }

    private String getTableName(Uri uri) {
        String table = "";
        switch (uriMatcher.match(uri)) {
            case 1:
                table = "CommandLog";
                break;
            case 2:
                table = "OutGoingNumberList";
                break;
            case 3:
                table = "Profiles";
                break;
            case 5:
                table = "Certificates";
                break;
            case 6:
                table = "Cmdresult";
                break;
            case 7:
                table = "WifiAccessIdList";
                break;
            case 8:
                table = "InfoQueue";
                break;
            case 9:
                table = "NotifyMessageList";
                break;
            case 10:
                table = "AppSettingProfiles";
                break;
            case 11:
                table = "WorkSmart";
                break;
            case 12:
                table = "WorkSmartSchedules";
                break;
            case 13:
                table = "WorkSmartUsageRequest";
                break;
            case 14:
                table = "WifiConfigs";
                break;
            case 15:
                table = BackUpAgentContract.TableSchema.tableName;
                break;
            case 16:
                table = "FirestoreLocations";
                break;
            case 17:
                table = "FirestoreUsageEvents";
                break;
            case 18:
                table = "SqliteSharedPreferences";
                break;
            case 19:
                table = "UnprocessedProfiles";
            default:
                break;
        }

        return table;
    }

    /**
     * Falls back to the default authority when nothing has set the base URI yet, so contract
     * classes can build URIs before the provider exists.
     */
    public static Uri getBaseUri() {
        if (baseUri == null) {
            setAuthority("com.syneren.android.provider");
        }
        return baseUri;
    }

    public static void setAuthority(String patternMatch) {
        if (TextUtils.isEmpty(authority) || !authority.equals(patternMatch)) {
            authority = patternMatch;
        }

        baseUri = Uri.parse("content://" + authority + "/");
    }

    /**
     * super.applyBatch dispatches each operation to insert, update or delete, whose own
     * transactions join this outer one on the same database. If any operation throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back the entire batch.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Synchronized so that concurrent binder calls open the database only once; the open handle is
     * reused and is never closed here.
     */
    synchronized SQLiteDatabase getDatabase() {
        if (this.database != null) {
            return this.database;
        }

        this.database = dbHelper.getWritableDatabase();

        return this.database;
    }

    @Override
    public int delete(Uri uri, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = getDatabase();
        String table = getTableName(uri);
        if (!TextUtils.isEmpty(table)) {
            try {
                db.beginTransaction();
                int count = db.delete(table, whereClause, whereArgs);
                db.setTransactionSuccessful();
                return count;
            } finally {
                db.endTransaction();
            }
        }
        return -1;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = getDatabase();
        String table = getTableName(uri);

        long rowId = -1;
        if (!TextUtils.isEmpty(table)) {
            try {
                db.beginTransaction();
                rowId = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return rowId > -1L ? Uri.withAppendedPath(uri, String.valueOf(rowId)) : null;
    }

    @Override
    public boolean onCreate() {
        // Codes here must match the cases in getTableName, and clients must use these path strings
        // exactly as written, since each path matches only its literal text.
        uriMatcher.addURI(authority, "command_log", 1);
        uriMatcher.addURI(authority, "outgoingnumberlist", 2);
        uriMatcher.addURI(authority, "profiles", 3);
        uriMatcher.addURI(authority, "certificates", 5);
        uriMatcher.addURI(authority, "cmdresult", 6);
        uriMatcher.addURI(authority, "wifiaccessidlist", 7);
        uriMatcher.addURI(authority, "infoqueue", 8);
        uriMatcher.addURI(authority, "notifymessagelist", 9);
        uriMatcher.addURI(authority, "appsettingprofiles", 10);
        uriMatcher.addURI(authority, "worksmart", 11);
        uriMatcher.addURI(authority, "worksmartschedules", 12);
        uriMatcher.addURI(authority, "worksmartsusagerequest", 13);
        uriMatcher.addURI(authority, "wifi_config", 14);
        uriMatcher.addURI(authority, "back_up_agent", 15);
        uriMatcher.addURI(authority, "firestore_locations", 16);
        uriMatcher.addURI(authority, "firestore_usageevents", 17);
        uriMatcher.addURI(authority, "shared_preference", 18);
        uriMatcher.addURI(authority, "unprocesssedprofile", 19);
        // Replaced with a new list on every onCreate call.
        allowedPackages = new ArrayList<String>();
        allowedPackages.add("com.syneren.android.mdm");
        Context context = getContext();

        // From Nougat on, the database lives in device-protected storage, so it can be opened
        // before the user unlocks the device.
        if (DeviceCapabilities.isNougatOrLater()) {
            Context storageContext = context.createDeviceProtectedStorageContext();
            dbHelper = new DatabaseHelper(storageContext);
        } else {
            dbHelper = new DatabaseHelper(context);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = getDatabase();

        String table = getTableName(uri);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(table);
        Cursor cur = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        return cur;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getDatabase();
        String table = getTableName(uri);
        if (!TextUtils.isEmpty(table)) {
            try {
                db.beginTransaction();
                int count = db.update(table, values, selection, selectionArgs);

                db.setTransactionSuccessful();
                return count;
            } finally {
                db.endTransaction();
            }
        }
        return -1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
