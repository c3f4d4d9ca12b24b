/*
 * Defines and versions the app's SQLite database on top of SQLiteOpenHelper. A fresh install runs
 * onCreate, which executes the full current set of CREATE TABLE strings in one transaction. An
 * existing file at an older version runs onUpgrade, which walks a chain of per-version steps from
 * the stored version up to DATABASE_VERSION inside one transaction. Most steps add tables or
 * columns, but some also delete, rewrite or copy rows; the step for version 16 uses the profile
 * lookup, delete and insert helpers at the end of the class. The CREATE strings used by new
 * installs and the result of the upgrade chain must describe the same table shapes.
 */
package com.syneren.android.mdm.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.config.ProfileData;
import app.prefs.CommandLog;
import app.util.Logger;
import app.util.WifiConnectionGuard;

import com.syneren.android.mdm.syneren.addplug.AddplugUtils;
import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.devicesetting.display.RestrictDisplayCommandLog;
import com.syneren.android.mdm.syneren.command.profile.devicesetting.password.SetPasswordPolicy;

import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Kept for the upgrade steps that need app state: migratePolicyProfile passes it to
     * SetPasswordPolicy, and hideRestrictedCommandLogs passes it to CommandLog.clearOldLogs.
     */
    protected Context context;

    public DatabaseHelper(Context context) {
        // SQLiteOpenHelper opens the file lazily, calling onCreate or onUpgrade only when the
        // database is first opened for reading or writing, comparing the stored version with
        // DATABASE_VERSION.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every table here is in its newest shape, including the columns that upgrade steps add
        // with ALTER TABLE, so a new install never runs onUpgrade; a table introduced by a new
        // upgrade step must also be listed here or new installs will lack it.
        String[] sql_create = {createCmdLog, createOutGoingNumberList, createWifiAccessStatus, createProfile, createAppSettingProfilesTable, createCertificates,
                createOutGoingCmdResult, notifyMessageListTable, createInfoQueue, createWorkSmart, createWorkSmartSchedules, createWorkSmartUsageRequest, createWifiConfigs, BackUpAgentContract.TableSchema.createTableV2Sql,
                createFirestoreLocations, createFirestoreUsageEvents,
                createSqliteSharedPreferences,
                createUnprocessedProfiles};
        createTables(db,sql_create);
    }

    /**
     * Runs all statements in one transaction; if any throws SQLException, setTransactionSuccessful
     * is skipped, so none of the batch is committed, and the error is only logged, so onCreate
     * returns normally.
     */
    protected void createTables(SQLiteDatabase db,String[] sql_array){
        try {
            Logger.debug("###DATABASE CREATE");
            db.beginTransaction();
            for (String sql : sql_array) {
                db.execSQL(sql);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.errorWithCause("create failed.", e);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("###DATABASE UPDATE NEWVERSION:"+newVersion);
        // Guards against being called with no version change; nothing is run or logged as a
        // migration in that case.
        if(oldVersion == newVersion){
            Logger.debug("###DATABASE NONUPDATE version equal :"+newVersion);
            return;
        }
        try {
            // The whole chain shares one transaction, so a step that throws past its own handling
            // leaves every earlier step in this call uncommitted too.
            db.beginTransaction();
            // Each check tests the running oldVersion and then increments it, so steps fall
            // through in order: a database stored at version 29 runs the steps for 29, 30 and 31
            // in one call and ends at 32.
            if (oldVersion == 1) {
                createProfilesTable(db);
                oldVersion++;
            }
            if (oldVersion == 2) {
                upgradeToVer3(db);
                oldVersion++;
            }
            if (oldVersion == 3) {
                addProfileColumns(db);
                oldVersion++;
            }
            if (oldVersion == 4) {
                addCertificateNameColumn(db);
                oldVersion++;
            }
            if (oldVersion == 5) {
                createCmdresultTable(db);
                oldVersion++;
            }
            if(oldVersion == 6){
                addExpirationDateColumn(db);
                oldVersion++;
            }
            if(oldVersion == 7){
                createOutgoingTables(db);
                oldVersion++;
            }
            if(oldVersion == 8){
                normalizeWifiSsids(db);
                oldVersion++;
            }
            if(oldVersion == 9){
                upgradeToVer10(db);
                oldVersion++;
            }
            if(oldVersion == 10){
                upgradeToVer11(db);
                oldVersion++;
            }
            if(oldVersion == 11){
                addLogMessageIdColumn(db);
                oldVersion++;
            }
            if(oldVersion == 12){
                upgradeToVer13(db);
                oldVersion++;
            }
            if(oldVersion == 13){
                addRetryCountColumn(db);
                oldVersion++;
            }
            // Version 14 to 15 has no schema change, but the counter must still advance or every
            // later step would be skipped.
            if(oldVersion == 14){
                // nothing to change for Ver15
                oldVersion++;
            }
            if(oldVersion == 15){
                migratePolicyProfile(db);
                oldVersion++;
            }
            if(oldVersion == 16){
                hideRestrictedCommandLogs(db);
                oldVersion++;
            }
            if(oldVersion == 17) {
                createAppSettingProfilesTable(db);
                oldVersion++;
            }
            if(oldVersion == 18) {
                createWorkSmartTables(db);
                oldVersion++;
            }
            if(oldVersion == 19) {
                createWorkSmartUsageRequestTable(db);
                oldVersion++;
            }
            if(oldVersion == 20) {
                addProfileKindColumns(db);
                oldVersion++;
            }
            if(oldVersion == 21) {
                // add infoQueue table controltype column
                addControlTypeColumn(db);
                oldVersion++;
            }
            if(oldVersion == 22) {
                // add workSmart table allowusagerequest column
                addAllowUsageRequestColumn(db);
                oldVersion++;
            }
            if(oldVersion == 23) {
                createWifiConfigsTable(db);
                oldVersion++;
            }
            if(oldVersion == 24) {
                addCertificateCaColumns(db);
                oldVersion++;
            }
            if(oldVersion == 25) {
                upgradeToVer26(db);
                oldVersion++;
            }
            if(oldVersion == 26) {
                createFirestoreTables(db);
                oldVersion++;
            }
            if(oldVersion == 27) {
                addSilentlyChosenColumn(db);
                oldVersion++;
            }
            if(oldVersion == 28) {
                upgradeToVer29(db);
                oldVersion++;
            }
            if(oldVersion == 29) {
                createSharedPreferencesTable(db);
                oldVersion++;
            }
            if(oldVersion == 30) {
                createUnprocessedProfilesTable(db);
                oldVersion++;
            }
            // The final step does not increment oldVersion; adding a version 33 step needs an
            // increment here and a new check below, with DATABASE_VERSION raised to match.
            if(oldVersion == 31) {
                addPersonalLockColumn(db);
            }
            // Reached only when no step threw past its own try; steps such as
            // addLogMessageIdColumn or addCertificateCaColumns have no inner catch, so a failing
            // ALTER there jumps straight to the catch below.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Catches Exception, not only SQLException, so any failure in the chain is logged and
            // the transaction is ended without being marked successful.
            Logger.errorWithCause("upgrade failed.", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Adds the extra column to InfoQueue and removes CommandLog rows whose status is 0, 1 or 5;
     * rows with any other status are kept.
     */
    private void upgradeToVer10(SQLiteDatabase db) {
        Logger.debug("UPGRADE Ver10 START");
        db.execSQL("ALTER TABLE InfoQueue ADD COLUMN extra TEXT; ");
        db.delete("CommandLog", "status=0", null);
        db.delete("CommandLog", "status=1", null);
        db.delete("CommandLog", "status=5", null);

        Logger.debug("UPGRADE Ver10 END");
    }

    /**
     * Performs no schema or data change; the step exists so the version counter passes through 10.
     */
    private void upgradeToVer11(SQLiteDatabase db) {
        Logger.debug("UPGRADE Ver11 START");
        Logger.debug("UPGRADE Ver11 END");
    }

    /**
     * Declared as TEXT here while createCmdLog declares log_message_id as INTEGER, so upgraded and
     * freshly created databases differ in column type affinity.
     */
    protected void addLogMessageIdColumn(SQLiteDatabase db) {
        Logger.debug("UPGRADE Ver12 START");
        db.execSQL("ALTER TABLE CommandLog ADD COLUMN log_message_id TEXT; ");
        Logger.debug("UPGRADE Ver12 END");
    }

    /**
     * Rewrites the Profiles type column from ProfileType constant names to their store values,
     * dumping the _id and type columns before and after when logging is on.
     */
    protected void upgradeToVer13(SQLiteDatabase db) {
        Logger.debug("UPGRADE Ver13 START");

        final String[] projection = new String[]{
                "_id",
                "type"
        };

        // The dumps read every Profiles row, so they run only when Logger.enabled is set.
        if (Logger.enabled) {
            DatabaseHelper.this.dumpTable(db, "Profiles", projection);
        }

        // replace enum names stored in the type column with their store values
        for (ProfileTable.ProfileType type : ProfileTable.ProfileType.values()) {
            ContentValues values = new ContentValues();
            values.put("type", type.getStoreValue());

            db.update("Profiles", values, "type=?", new String[]{type.name()});
        }

        if (Logger.enabled) {
            DatabaseHelper.this.dumpTable(db, "Profiles", projection);
        }

        Logger.debug("UPGRADE Ver13 END");
    }

    /**
     * Logs every row of the table, one log line per row, built as column=value pairs from the
     * given projection; a table with no rows logs nothing.
     */
    private void dumpTable(SQLiteDatabase db, String table, String[] projection) {
        // Sorts ascending by the first projection column, so projection must hold at least one
        // column; try-with-resources closes the cursor on every path.
        try (Cursor c = db.query(table, projection, null, null, null, null, projection[0] + " ASC")) {
            if (c == null) {
                Logger.debug("DUMP : no data");
                return;
            }

            // Find the index for each result column name to be displayed.
            int[] columnIndex = new int[projection.length];

            for (int i = 0; i < projection.length; i++) {
                // getColumnIndexOrThrow throws IllegalArgumentException if a requested column is
                // absent, which ends the dump before any row is logged.
                columnIndex[i] = c.getColumnIndexOrThrow(projection[i]);
            }

            if (c.moveToFirst()) {
                do {
                    StringBuffer buffer = new StringBuffer();

                    for (int i : columnIndex) {
                        String value = c.getString(i);

                        buffer
                                .append(projection[i])
                                .append("=")
                                .append(value)
                                .append(", ");
                    }

                    Logger.debug("DUMP : " + buffer.toString());
                } while (c.moveToNext());
            }
        }
    }

    /**
     * Drops the old AppBlackList table and drops and recreates CommandLog and Certificates, so any
     * rows those two tables held before version 3 are lost.
     */
    private void upgradeToVer3(SQLiteDatabase db) {
        Logger.debug("UPGRADE Ver3 START");
        db.execSQL(DROP_APPBLACKLIST_TABLE);
        db.execSQL(DELETE_COMMANDLOG_TABLE);
        // Recreated in the version 3 shape; log_message_id and hide are added by later steps.
        db.execSQL("CREATE TABLE IF NOT EXISTS CommandLog(_id INTEGER PRIMARY KEY AUTOINCREMENT, command_id TEXT NOT NULL, request_type TEXT NOT NULL, status INTEGER NOT NULL,param TEXT,error TEXT,time DATETIME NOT NULL);");

        db.execSQL(DELETE_CERTIFICATE_TABLE);
        // Later steps add name, expiration_date, ca_name, pincode and silently_chosen to this
        // table.
        db.execSQL("CREATE TABLE IF NOT EXISTS Certificates(_id INTEGER PRIMARY KEY AUTOINCREMENT, profile_uuid TEXT NOT NULL, data TEXT NOT NULL, type INTEGER NOT NULL, status INTEGER NOT NULL);");
        Logger.debug("UPGRADE Ver3 END");
    }

    /**
     * The step for version 1 to 2; Profiles starts without applied_status, type, manage_kind and
     * device_kind, which later steps add.
     */
    private void createProfilesTable(SQLiteDatabase db) {
        Logger.debug("UPGRADE Ver2 START");
        db.execSQL("CREATE TABLE IF NOT EXISTS Profiles(_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, name TEXT, version INTEGER,description TEXT, contents TEXT, applied INTEGER); ");
        Logger.debug("UPGRADE Ver2 END");
    }

    /**
     * Each ALTER has its own try so that a failure on one column, such as SQLite rejecting a
     * duplicate column name, is logged and the other column is still attempted.
     */
    private void addProfileColumns(SQLiteDatabase db) {
        Logger.debug("UPGRADE Ver4 START");
        try {
            db.execSQL("ALTER TABLE Profiles ADD COLUMN applied_status TEXT; ");
        } catch (android.database.SQLException ex) {
            Logger.errorWithCause("add column APPLIED_STATUS failed.", ex);
        }
        try {
            db.execSQL("ALTER TABLE Profiles ADD COLUMN type TEXT; ");
        } catch (android.database.SQLException ex) {
            Logger.errorWithCause("add column TYPE failed.", ex);
        }
        Logger.debug("UPGRADE Ver4 END");
    }

    /**
     * Both ALTERs run without a try, so if ca_name fails, pincode is not added and the whole
     * upgrade chain stops in onUpgrade's catch.
     */
    private void addCertificateCaColumns(SQLiteDatabase db) {
        Logger.debug("UPGRADE Ver25 START");
        db.execSQL("ALTER TABLE Certificates ADD COLUMN ca_name TEXT; ");
        db.execSQL("ALTER TABLE Certificates ADD COLUMN pincode TEXT; ");
        Logger.debug("UPGRADE Ver25 END");
    }

    /**
     * Performs no schema or data change; the step exists so the version counter passes through 26.
     */
    private void upgradeToVer26(SQLiteDatabase db) {
        Logger.debug("UPGRADE Ver26 START");
        Logger.debug("UPGRADE Ver26 END");
    }

    /**
     * A failure here is logged and the chain continues with the next step.
     */
    private void addCertificateNameColumn(SQLiteDatabase db) {
        Logger.debug("UPGRADE Ver5 START");
        try {
            db.execSQL("ALTER TABLE Certificates ADD COLUMN name TEXT; ");
        } catch (android.database.SQLException ex) {
            Logger.errorWithCause("add column NAME failed.", ex);
        }
        Logger.debug("UPGRADE Ver5 END");
    }

    /**
     * Creates Cmdresult in its version 6 shape without retry_count; createOutgoingTables issues
     * the same statement, which IF NOT EXISTS turns into a no-op when this step already created
     * it.
     */
    private void createCmdresultTable(SQLiteDatabase db) {
        Logger.debug("UPGRADE Ver6 START");
        db.execSQL("CREATE TABLE IF NOT EXISTS Cmdresult(_id INTEGER PRIMARY KEY AUTOINCREMENT, command_id TEXT NOT NULL, request_type TEXT NOT NULL, status INTEGER NOT NULL,value TEXT,error TEXT,receive_time TEXT NOT NULL,start_time TEXT NOT NULL);");
        Logger.debug("UPGRADE Ver6 END");
    }

    private void addExpirationDateColumn(SQLiteDatabase db) {
        Logger.debug("UPGRADE Ver7 START");
        // No try around this ALTER, so a failure aborts the remaining steps through onUpgrade's
        // catch.
        db.execSQL("ALTER TABLE Certificates ADD COLUMN expiration_date TEXT; ");
        Logger.debug("UPGRADE Ver7 END");
    }

    /**
     * Current Cmdresult shape for new installs; retry_count defaults to 0 so inserts that omit it
     * still store 0, matching the column added by addRetryCountColumn.
     */
    private static final String createOutGoingCmdResult =
            "CREATE TABLE IF NOT EXISTS Cmdresult("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "command_id TEXT NOT NULL, "
                    + "request_type TEXT NOT NULL, "
                    + "status INTEGER NOT NULL,"
                    + "value TEXT,"
                    + "error TEXT,"
                    + "receive_time TEXT NOT NULL,"
                    + "start_time TEXT NOT NULL,"
                    + "retry_count INTEGER DEFAULT 0"
                    + ");";

    /**
     * tel is UNIQUE, so inserting a number already present fails with a constraint error instead
     * of creating a second row.
     */
    private static final String createOutGoingNumberList =
            "CREATE TABLE IF NOT EXISTS OutGoingNumberList("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "tel TEXT NOT NULL UNIQUE, "
                    + "type NUMERIC NOT NULL"
                    + ");";

    /**
     * Column order _id, ssid, bssid, type is relied on by normalizeWifiSsids, which reads this
     * table by position.
     */
    private static final String createWifiAccessStatus =
            "CREATE TABLE IF NOT EXISTS WifiAccessIdList("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "ssid TEXT , "
                    + "bssid TEXT , "
                    + "type NUMERIC NOT NULL"
                    + ");";

    // Create table query
    private static final String createCmdLog =
            "CREATE TABLE IF NOT EXISTS CommandLog("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "command_id TEXT NOT NULL, "
                    + "request_type TEXT NOT NULL, "
                    + "log_message_id INTEGER, "
                    + "status INTEGER NOT NULL,"
                    + "param TEXT,"
                    + "error TEXT,"
                    + "time DATETIME NOT NULL,"
                    + "hide INTEGER DEFAULT 0"
                    + ");";

    /**
     * Used only by upgradeToVer3; executing it outside that step would discard all command log
     * rows.
     */
    private static final String DELETE_COMMANDLOG_TABLE =
            "DROP TABLE IF EXISTS CommandLog";

    /**
     * Current Certificates shape; every column after status is nullable because the upgrade path
     * adds them with ALTER TABLE to rows that already exist.
     */
    private static final String createCertificates =
            "CREATE TABLE IF NOT EXISTS Certificates("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "profile_uuid TEXT NOT NULL, "
                    + "data TEXT NOT NULL, "
                    + "type INTEGER NOT NULL, "
                    + "status INTEGER NOT NULL, "
                    + "name TEXT, "
                    + "expiration_date TEXT, "
                    + "ca_name TEXT, "
                    + "pincode TEXT, "
                    + "silently_chosen TEXT"
                    + ");";

    private static final String DELETE_CERTIFICATE_TABLE =
            "DROP TABLE IF EXISTS Certificates";

    /**
     * extra matches the column added at version 10 and controltype the one added at version 22.
     */
    private static final String createInfoQueue =
            "CREATE TABLE IF NOT EXISTS InfoQueue("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "uri TEXT,"
                    + "domain TEXT,"
                    + "passcode TEXT,"
                    + "clomokey TEXT,"
                    + "osversion TEXT,"
                    + "appversion TEXT,"
                    + "request_type TEXT NOT NULL, "
                    + "status INTEGER NOT NULL,"
                    + "statuschange INTEGER NOT NULL,"
                    + "value TEXT,"
                    + "time TEXT,"
                    + "extra TEXT,"
                    + "controltype TEXT"
                    + ");";

    /**
     * Also executed by normalizeWifiSsids, so its IF NOT EXISTS must stay for both paths to be
     * able to run it.
     */
    private static final String notifyMessageListTable =
            "CREATE TABLE IF NOT EXISTS NotifyMessageList("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "message TEXT, "
                    + "is_read INTEGER NOT NULL, "
                    + "time INTEGER NOT NULL"
                    + ");";

    /**
     * allowusagerequest and personallockduringwork have no default here; the upgrade path fills
     * existing rows with 1 and 0 respectively.
     */
    private static final String createWorkSmart =
            "CREATE TABLE IF NOT EXISTS WorkSmart("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "name TEXT, "
                    + "description TEXT, "
                    + "timezonename TEXT, "
                    + "timezoneoffset TEXT, "
                    + "schedules TEXT, "
                    + "whitelist TEXT, "
                    + "updateat INTEGER, "
                    + "allowusagerequest INTEGER, "
                    + "personallockduringwork INTEGER"
                    + "); ";

    /**
     * Created alongside WorkSmart both here and in createWorkSmartTables.
     */
    private static final String createWorkSmartSchedules =
            "CREATE TABLE IF NOT EXISTS WorkSmartSchedules("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "workable INTEGER, "
                    + "scheduletype TEXT, "
                    + "reason TEXT, "
                    + "date TEXT, "
                    + "weekday INTEGER, "
                    + "shortenstartat TEXT, "
                    + "shortenendat TEXT, "
                    + "startat INTEGER, "
                    + "endat INTEGER"
                    + "); ";

    /**
     * Executed by onCreate and by createWorkSmartUsageRequestTable.
     */
    private static final String createWorkSmartUsageRequest =
            "CREATE TABLE IF NOT EXISTS WorkSmartUsageRequest("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "requestid INTEGER, "
                    + "status TEXT, "
                    + "requestat TEXT, "
                    + "reason TEXT, "
                    + "startatorg TEXT, "
                    + "endatorg TEXT, "
                    + "startat INTEGER, "
                    + "endat INTEGER"
                    + "); ";

    /**
     * Shared by onCreate and createWifiConfigsTable; profile_uuid and ssid both reject null.
     */
    private static final String createWifiConfigs =
            "CREATE TABLE IF NOT EXISTS WifiConfigs("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "profile_uuid TEXT NOT NULL, "
                    + "ssid TEXT NOT NULL"
                    + ");";

    /**
     * latitude, longitude, accuracy, altitude and time are NOT NULL, so a row insert must supply
     * all five.
     */
    private static final String createFirestoreLocations =
            "CREATE TABLE IF NOT EXISTS FirestoreLocations("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "domain TEXT,"
                    + "clomokey TEXT,"
                    + "device TEXT,"
                    + "ostype TEXT,"
                    + "latitude REAL NOT NULL,"
                    + "longitude REAL NOT NULL,"
                    + "accuracy REAL NOT NULL,"
                    + "altitude REAL NOT NULL,"
                    + "time INTEGER NOT NULL,"
                    + "imei TEXT,"
                    + "serial TEXT,"
                    + "phonenumber TEXT,"
                    + "provider TEXT"
                    + ");";

    /**
     * eventtype, packagename, time and managementtype are NOT NULL; the device identity columns
     * may be null.
     */
    private static final String createFirestoreUsageEvents =
            "CREATE TABLE IF NOT EXISTS FirestoreUsageEvents("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "domain TEXT,"
                    + "clomokey TEXT,"
                    + "device TEXT,"
                    + "ostype TEXT,"
                    + "imei TEXT,"
                    + "serial TEXT,"
                    + "phonenumber TEXT,"
                    + "eventtype INTEGER NOT NULL,"
                    + "packagename TEXT NOT NULL,"
                    + "time INTEGER NOT NULL,"
                    + "managementtype TEXT NOT NULL"
                    + ");";

    /**
     * key is the primary key, so there is at most one row per key, and a plain insert of an
     * existing key fails with a constraint error.
     */
    private static final String createSqliteSharedPreferences =
            "CREATE TABLE IF NOT EXISTS SqliteSharedPreferences("
                    + "key TEXT NOT NULL PRIMARY KEY, "
                    + "type TEXT NOT NULL,"
                    + "value TEXT NOT NULL"
                    + ");";

    /**
     * Shared by onCreate and createAppSettingProfilesTable, the version 17 to 18 step.
     */
    private static final String createAppSettingProfilesTable =
            "CREATE TABLE IF NOT EXISTS AppSettingProfiles("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "uuid TEXT, "
            + "productid TEXT, "
            + "permissions TEXT, "
            + "restrictions TEXT, "
            + "version INTEGER); ";

    /**
     * Final Profiles shape; the upgrade path adds applied_status and type at version 4 and the two
     * kind columns at version 21, so column order in an upgraded database differs from a new one
     * and code must read columns by name.
     */
    private static final String createProfile =
            "CREATE TABLE IF NOT EXISTS Profiles("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "uuid TEXT, "
                    + "name TEXT, "
                    + "version INTEGER,"
                    + "description TEXT, "
                    + "contents TEXT, "
                    + "applied INTEGER, "
                    // Ver21 New Columns
                    + "manage_kind TEXT, "
                    + "device_kind TEXT, "
                    // Ver4 New Columns
                    + "applied_status TEXT, "
                    + "type TEXT"
                    + "); ";

    /**
     * Same profile columns as Profiles plus retry count, request and timing fields; used both by
     * onCreate and by the version 30 to 31 step.
     */
    private static final String createUnprocessedProfiles =
            "CREATE TABLE IF NOT EXISTS UnprocessedProfiles("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "uuid TEXT, "
                    + "name TEXT, "
                    + "version INTEGER,"
                    + "description TEXT, "
                    + "contents TEXT, "
                    + "applied INTEGER, "
                    + "manage_kind TEXT, "
                    + "device_kind TEXT, "
                    + "applied_status TEXT, "
                    + "applied_retry_count INTEGER, "
                    + "device_id TEXT, "
                    + "request_type TEXT, "
                    + "command_id TEXT, "
                    + "domain TEXT, "
                    + "passcode TEXT, "
                    + "receive_time INTEGER, "
                    + "start_time INTEGER, "
                    + "type TEXT"
                    + "); ";

    // Drop table query
    private static final String DROP_APPBLACKLIST_TABLE =
            "DROP TABLE IF EXISTS AppBlackList;";

    /**
     * Adds retry_count with default 0, so existing Cmdresult rows read as 0.
     */
    private void addRetryCountColumn(SQLiteDatabase db) {
        Logger.debug("UPGRADE Ver14 START");
        db.execSQL("ALTER TABLE Cmdresult ADD COLUMN retry_count INTEGER DEFAULT 0; ");
        Logger.debug("UPGRADE Ver14 END");
    }

    /**
     * Reuses the onCreate string so the upgraded and freshly created table are identical.
     */
    private void createSharedPreferencesTable(SQLiteDatabase db) {
        Logger.debug("UPGRADE Ver30 START");
        db.execSQL(createSqliteSharedPreferences);
        Logger.debug("UPGRADE Ver30 END");
    }

    /**
     * Reuses the onCreate string so the upgraded and freshly created table are identical.
     */
    private void createUnprocessedProfilesTable(SQLiteDatabase db) {
        Logger.debug("UPGRADE Ver31 START");
        db.execSQL(createUnprocessedProfiles);
        Logger.debug("UPGRADE Ver31 END");
    }

    /**
     * Stores the latest profile holding device setting items as a device setting profile,
     * replacing an older stored one, or adding it when a password policy is installed.
     * @param db database object
     */
    private void migratePolicyProfile(SQLiteDatabase db) {
        // The whole step is wrapped in a catch-all, so a lookup or insert failure is logged and
        // the upgrade chain continues to version 17.
        Logger.debug("UPGRADE Ver16 START");
        try {
            // Newest Profiles row of the OTHERS store type whose contents include at least one
            // device setting item.
            DatabaseHelper.ProfileRecord latestPolicyProfile = findLatestPolicyProfile(db);
            if (latestPolicyProfile == null) {
                // Is there any ProfileRecord to be updated? no.
                return;
            }
            // Newest row already stored with the DEVICE_SETTING store type, with no check of its
            // contents.
            DatabaseHelper.ProfileRecord installedProfile = findInstalledProfile(db);
            if (installedProfile != null) {
                // already registered policy setting
                if (latestPolicyProfile.getId() > installedProfile.getId()) {
                    ProfileData data = installedProfile.getProfile();
                    // Deletes by uuid and version, so every row sharing both values is removed,
                    // not only the row with the compared id; the source OTHERS row is not touched.
                    deleteProfile(db, data.getUuid(), data.getVersion());
                    insertProfile(db, latestPolicyProfile.getProfile());
                }
            } else {
                // With no existing device setting row, a copy is created only if a password policy
                // is currently installed on the device.
                if (SetPasswordPolicy.isInstalledPolicy(context)) {
                    insertProfile(db, latestPolicyProfile.getProfile());
                }
            }
        } catch (Exception e) {
            Logger.warnWithCause("printstack trace", e);
        }
        Logger.debug("UPGRADE Ver16 END");
    }

    /**
     * Cmdresult is created here in its version 6 shape, the same statement createCmdresultTable
     * runs, so it is a no-op when that step already ran.
     */
    private void createOutgoingTables(SQLiteDatabase db) {
        Logger.debug("UPGRADE Ver8 START");
        db.execSQL("CREATE TABLE IF NOT EXISTS Cmdresult(_id INTEGER PRIMARY KEY AUTOINCREMENT, command_id TEXT NOT NULL, request_type TEXT NOT NULL, status INTEGER NOT NULL,value TEXT,error TEXT,receive_time TEXT NOT NULL,start_time TEXT NOT NULL);");
        db.execSQL(createOutGoingNumberList);
        db.execSQL(createWifiAccessStatus);
        Logger.debug("UPGRADE Ver8 END");
    }

    private void normalizeWifiSsids(SQLiteDatabase db) {
        Logger.debug("UPGRADE Ver9 START");
        // create Ver9 new tables
        db.execSQL("CREATE TABLE IF NOT EXISTS InfoQueue(_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT,domain TEXT,passcode TEXT,clomokey TEXT,osversion TEXT,appversion TEXT,request_type TEXT NOT NULL, status INTEGER NOT NULL,statuschange INTEGER NOT NULL,value TEXT,time TEXT);");
        db.execSQL(notifyMessageListTable);

        // rewrite existing Wi-Fi SSIDs that change when normalized
        try (Cursor c = db.query("WifiAccessIdList", null, null, null, null, null, null)) {
            // A null cursor or an empty WifiAccessIdList skips the rewrite entirely.
            if (c != null && c.moveToFirst()) {
                do {
                    // Reads by position: 0 is _id, 1 ssid, 2 bssid, 3 type, following the column
                    // order of createWifiAccessStatus.
                    String ssid = c.getString(1);
                    if (!TextUtils.isEmpty(ssid)) {
                        // Only rows whose SSID text changes after unquoteSsid are rewritten; empty
                        // or null SSIDs are skipped.
                        String updateSsid = WifiConnectionGuard.unquoteSsid(ssid, true);
                        if (!ssid.equals(updateSsid)) {
                            ContentValues values = new ContentValues();
                            values.put("ssid", updateSsid);
                            values.put("bssid", c.getString(2));
                            values.put("type", c.getInt(3));
                            // bssid and type are written back with their current values, so only
                            // ssid actually changes; the row is matched by its _id.
                            int cnt = db.update("WifiAccessIdList", values, "_id=" + c.getInt(0), null);
                            Logger.debug("Update from ssid[" + ssid + "] to ssid[" + updateSsid + "] cnt=" + cnt);
                        }
                    }
                } while (c.moveToNext());
            }
        }
        Logger.debug("UPGRADE Ver9 END");
    }

    /**
     * Each of the two statements uses IF NOT EXISTS, and any exception is logged so the chain
     * continues.
     */
    private void createWorkSmartTables(SQLiteDatabase db) {
        Logger.debug("UPGRADE Ver19 START");
        try {
            db.execSQL(createWorkSmart);
            db.execSQL(createWorkSmartSchedules);
        } catch (Exception e) {
            Logger.warnWithCause("UPGRADE Ver19 Error: ", e);
        }
        Logger.debug("UPGRADE Ver19 END");
    }

    /**
     * Errors are logged and swallowed so a failure here does not stop later steps.
     */
    private void createAppSettingProfilesTable(SQLiteDatabase db) {
        Logger.debug("UPGRADE Ver18 START");
        try {
            db.execSQL(createAppSettingProfilesTable);
        } catch (Exception e) {
            Logger.warnWithCause("UPGRADE Ver18 Error: ", e);
        }
        Logger.debug("UPGRADE Ver18 END");
    }

    private void hideRestrictedCommandLogs(SQLiteDatabase db) {
        Logger.debug("UPGRADE Ver17 START");
        try {
            // Runs before the ALTER so only the logs that clearOldLogs leaves behind are marked
            // hidden.
            CommandLog.clearOldLogs(context);
            // Existing rows get hide = 0 from the default, then the UPDATE below sets 1 on
            // matching rows.
            db.execSQL("ALTER TABLE CommandLog ADD COLUMN hide  INTEGER DEFAULT 0; ");
            StringBuilder query = new StringBuilder();
            // Builds one OR chain over both lists; for example request types A and B and message
            // id 5 give request_type = 'A' OR request_type = 'B' OR log_message_id = '5'.
            for (String requestType : RestrictDisplayCommandLog.getRestrictDisplayRequestTypes()) {
                if (query.length() > 0) {
                    query.append(" OR ");
                }
                query.append("request_type = '" + requestType + "'");
            }
            for (Integer logMessageId : RestrictDisplayCommandLog.getRestrictDisplayMessageIds()) {
                if (query.length() > 0) {
                    query.append(" OR ");
                }
                query.append("log_message_id = '" + logMessageId + "'");
            }
            // Values are spliced into the SQL text, not bound, so each request type must be free
            // of single quotes for the statement to parse.
            String update = "UPDATE CommandLog SET hide ='1' WHERE " + query.toString() + ";";
            db.execSQL(update);
        } catch (Exception e) {
            Logger.warnWithCause("UPGRADE Ver17 Error: ", e);
        }
        Logger.debug("UPGRADE Ver17 END");
    }

    /**
     * Each column is attempted separately, so one already existing column does not prevent adding
     * the other.
     */
    private void addProfileKindColumns(SQLiteDatabase db) {
        Logger.debug("UPGRADE Ver21 START");
        try {
            try {
                db.execSQL("ALTER TABLE Profiles ADD COLUMN device_kind TEXT; ");
            } catch (android.database.SQLException ex) {
                Logger.errorWithCause("add column device_kind failed.", ex);
            }
            try {
                db.execSQL("ALTER TABLE Profiles ADD COLUMN manage_kind TEXT; ");
            } catch (android.database.SQLException ex) {
                Logger.errorWithCause("add column manage_kind failed.", ex);
            }
        } catch (Exception e) {
            Logger.warnWithCause("UPGRADE Ver21 Error: ", e);
        }
        Logger.debug("UPGRADE Ver21 END");
    }

    /**
     * A failing ALTER is logged and the chain continues.
     */
    private void addControlTypeColumn(SQLiteDatabase db) {
        Logger.debug("UPGRADE Ver22 START");
        try {
            try {
                db.execSQL("ALTER TABLE InfoQueue ADD COLUMN controltype TEXT; ");
            } catch (android.database.SQLException ex) {
                Logger.errorWithCause("add column control type failed.", ex);
            }
        } catch (Exception e) {
            Logger.warnWithCause("UPGRADE Ver22 Error: ", e);
        }
        Logger.debug("UPGRADE Ver22 END");
    }

    /**
     * Errors are logged and swallowed so a failure does not stop later steps.
     */
    private void createWorkSmartUsageRequestTable(SQLiteDatabase db) {
        Logger.debug("UPGRADE Ver20 START");
        try {
            db.execSQL(createWorkSmartUsageRequest);
        } catch (Exception e) {
            Logger.warnWithCause("UPGRADE Ver20 Error: ", e);
        }
        Logger.debug("UPGRADE Ver20 END");
    }

    /**
     * After the column is added, every existing WorkSmart row is set to 1; if the ALTER fails,
     * that update is skipped too.
     */
    private void addAllowUsageRequestColumn(SQLiteDatabase db) {
        Logger.debug("UPGRADE Ver23 START");
        try {
            try {
                db.execSQL("ALTER TABLE WorkSmart ADD COLUMN allowusagerequest INTEGER; ");
                ContentValues values = new ContentValues();
                values.put("allowusagerequest", 1);
                db.update("WorkSmart", values, null, null);
            } catch (android.database.SQLException ex) {
                Logger.errorWithCause("add column control type failed.", ex);
            }
        } catch (Exception e) {
            Logger.warnWithCause("UPGRADE Ver23 Error: ", e);
        }
        Logger.debug("UPGRADE Ver23 END");
    }

    /**
     * No try, so a failure aborts the remaining steps through onUpgrade's catch.
     */
    private void createWifiConfigsTable(SQLiteDatabase db) {
        Logger.debug("UPGRADE Ver24 START");
        db.execSQL(createWifiConfigs);
        Logger.debug("UPGRADE Ver24 END");
    }

    /**
     * After the column is added, every existing WorkSmart row is set to 0; if the ALTER fails,
     * that update is skipped too.
     */
    private void addPersonalLockColumn(SQLiteDatabase db) {
        Logger.debug("UPGRADE Ver32 START");
        try {
            try {
                db.execSQL("ALTER TABLE WorkSmart ADD COLUMN personallockduringwork INTEGER; ");
                ContentValues values = new ContentValues();
                values.put("personallockduringwork", 0);
                db.update("WorkSmart", values, null, null);
            } catch (android.database.SQLException ex) {
                Logger.errorWithCause("add column personallockduringwork failed.", ex);
            }
        } catch (Exception e) {
            Logger.warnWithCause("UPGRADE Ver32 Error: ", e);
        }
        Logger.debug("UPGRADE Ver32 END");
    }

    /**
     * Performs no schema or data change; the step exists so the version counter passes through 29.
     */
    private void upgradeToVer29(SQLiteDatabase db) {
        Logger.debug("UPGRADE Ver29 START");
        Logger.debug("UPGRADE Ver29 END");
    }

    /**
     * No try, so a failure here aborts the remaining steps through onUpgrade's catch.
     */
    private void addSilentlyChosenColumn(SQLiteDatabase db) {
        Logger.debug("UPGRADE Ver28 START");
        db.execSQL("ALTER TABLE Certificates ADD COLUMN silently_chosen TEXT; ");
        Logger.debug("UPGRADE Ver28 END");
    }

    /**
     * Both tables are created without a try, so a failure aborts the remaining steps.
     */
    private void createFirestoreTables(SQLiteDatabase db) {
        Logger.debug("UPGRADE Ver27 START");
        db.execSQL(createFirestoreLocations);
        db.execSQL(createFirestoreUsageEvents);
        Logger.debug("UPGRADE Ver27 END");
    }


    /**
     * Must equal the version reached by the onUpgrade chain; the chain stops at the step for 31,
     * which ends at 32.
     */
    private static final int DATABASE_VERSION = 32;

    /**
     * Pairs a profile rebuilt from a Profiles row with that row's _id, which migratePolicyProfile
     * compares to decide which row is newer.
     */
    private class ProfileRecord {
        private final int id;
        private final ProfileData profile;

        public ProfileRecord(ProfileData profile, int id) {
            this.profile = profile;
            this.id = id;
        }

        private int getId() {
            return id;
        }

        private ProfileData getProfile() {
            return profile;
        }
    }

    /**
     * Changing this name would make the helper open a new empty file and run onCreate instead of
     * upgrading the existing one.
     */
    private static final String DATABASE_NAME = "Syneren.sqlite";

    private ProfileRecord findLatestPolicyProfile(SQLiteDatabase db) {
        return findProfile(db, true);
    }

    private ProfileRecord findInstalledProfile(SQLiteDatabase db) {
        return findProfile(db, false);
    }

    /**
     * Returns the newest matching row by _id, or null when none qualifies; isLatest selects
     * between OTHERS rows that must hold a device setting item and DEVICE_SETTING rows taken as
     * they are.
     */
    private ProfileRecord findProfile(SQLiteDatabase db, boolean isLatest) {
        ProfileRecord ret = null;
        String selection = "type=?";
        String[] selectionArgs;
        if (isLatest) {
            // latest record(policy profile)
            selectionArgs = new String[]{ProfileTable.ProfileType.OTHERS.getStoreValue()};
        } else {
            // inserted record(policy parameter)
            selectionArgs = new String[]{ProfileTable.ProfileType.DEVICE_SETTING.getStoreValue()};
        }

        // Ordered by _id descending so the first accepted row is the newest.
        try (Cursor c = db.query("Profiles", null, selection, selectionArgs,
                null, null, "_id desc")) {
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        String uuid = c.getString(c.getColumnIndex("uuid"));
                        String contentString = c.getString(c.getColumnIndex("contents"));
                        List<ProfileContentItem> contents = ProfileTable.parseContentItems(contentString);
                        // An empty uuid or contents that cannot be parsed stops the scan at once,
                        // so the result is null even if older rows would qualify.
                        if (TextUtils.isEmpty(uuid) || contents == null) {
                            break;
                        }
                        // OTHERS rows lacking any device setting item are skipped and the scan
                        // moves to the next older row.
                        if (isLatest && !hasDeviceSettingItem(contents)) {
                            continue;
                        }

                        ProfileData profile = new ProfileData();
                        profile.setUuid(uuid);
                        profile.setVersion(c.getInt(c.getColumnIndex("version")));
                        profile.setName(c.getString(c.getColumnIndex("name")));
                        profile.setDescription(c.getString(c.getColumnIndex("description")));
                        profile.setPlainContents(contentString);
                        profile.setTypeByStoreValue(c.getString(c.getColumnIndex("type")));
                        profile.setContents(contents);
                        int id = c.getInt(c.getColumnIndex("_id"));

                        // Only the first accepted row is used; the loop ends here.
                        ret = new ProfileRecord(profile, id);
                        break;
                    } while (c.moveToNext());
                }
            }
        }

        return ret;
    }

    /**
     * Returns true on the first item whose type maps, through the PROFILE executer lookup, to
     * PROFILE_DEVICE_SETTINGS; items with empty types are ignored and an empty list gives false.
     */
    private boolean hasDeviceSettingItem(List<ProfileContentItem> items) {
        for (ProfileContentItem item : items) {
            String type = item.getType();
            if (!TextUtils.isEmpty(type)) {
                AddplugUtils.ExecuterType executerType = AddplugUtils.getExecuter(AddplugUtils.PlugType.PROFILE, type).getExecuterType();
                if (executerType != null) {
                    if (executerType == AddplugUtils.ExecuterType.PROFILE_DEVICE_SETTINGS) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void deleteProfile(SQLiteDatabase db, String uuid, int version) {
        // uuid is bound as an argument; version is an int, so concatenating it into the clause
        // yields a plain number.
        String whereClause = "uuid=? AND version=" + version;
        db.delete("Profiles", whereClause, new String[]{uuid});
    }

    /**
     * Inserts a new row, which gets a new _id, copying uuid, name, version, description and raw
     * contents; applied, manage_kind and device_kind are left null.
     */
    private void insertProfile(SQLiteDatabase db, ProfileData profile) {
        ContentValues values = new ContentValues();
        values.put("uuid", profile.getUuid());
        values.put("name", profile.getName());
        values.put("version", profile.getVersion());
        values.put("description", profile.getDescription());
        values.put("contents", profile.getPlainContents());
        // The type is forced to DEVICE_SETTING whatever the source row's type was, and
        // applied_status is explicitly null.
        values.put("type", ProfileTable.ProfileType.DEVICE_SETTING.getStoreValue());
        values.putNull("applied_status");
        db.insert("Profiles", null, values);
    }
}
