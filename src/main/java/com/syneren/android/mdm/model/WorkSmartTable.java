/*
 * Stores a single work smart ScheduleRule in the worksmart provider table and keeps its schedule
 * slots, handled by WorkSmartSchedules, in step with it through batched ContentProviderOperations.
 * saveWorkSmart and applyPendingOperations each build one list of operations and apply it with one
 * applyBatch call on the provider's authority, logging any failure instead of throwing.
 * readWorkSmart turns the first cursor row into a ScheduleRule, and the rule's version doubles as
 * the row's _id.
 */
package com.syneren.android.mdm.model;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import app.prefs.WorkSmartSchedules;

import app.config.ScheduleRule;

import java.util.ArrayList;
import java.util.List;

import app.util.Logger;

public abstract class WorkSmartTable {
    public static final Uri workSmartUri = Uri.withAppendedPath(SynerenProvider.getBaseUri(), "worksmart");

    /**
     * Reads only the first row and returns null for a null or empty cursor; the _id column is
     * loaded as the version, and each of the two flags is true only when its stored integer is
     * exactly 1.
     */
    private static ScheduleRule readWorkSmart(Cursor cursor) {
        ScheduleRule workSmart = null;
        if (cursor != null && cursor.moveToFirst()) {
            int versionColumnIndex = cursor.getColumnIndex("_id");
            int nameColumnIndex = cursor.getColumnIndex("name");
            int descColumnIndex = cursor.getColumnIndex("description");
            int timezoneNameIndex = cursor.getColumnIndex("timezonename");
            int timezoneOffsetIndex = cursor.getColumnIndex("timezoneoffset");
            int schedulesIndex = cursor.getColumnIndex("schedules");
            int whitelistIndex = cursor.getColumnIndex("whitelist");
            int updatedAtIndex = cursor.getColumnIndex("updateat");
            int usageRequestIndex = cursor.getColumnIndex("allowusagerequest");
            int personalLockIndex = cursor.getColumnIndex("personallockduringwork");

            workSmart = new ScheduleRule();
            workSmart.setVersion(cursor.getInt(versionColumnIndex));
            workSmart.setName(cursor.getString(nameColumnIndex));
            workSmart.setDescription(cursor.getString(descColumnIndex));
            workSmart.setTimezoneName(cursor.getString(timezoneNameIndex));
            workSmart.setTimezoneOffset(cursor.getString(timezoneOffsetIndex));
            workSmart.setSchedules(cursor.getString(schedulesIndex));
            String whitelist = cursor.getString(whitelistIndex);
            workSmart.setWhitelistRaw(whitelist);
            workSmart.setWhitelistEntries(ScheduleRule.parseWhitelist(whitelist));
            workSmart.setUpdatedAt(cursor.getLong(updatedAtIndex));
            workSmart.setUsageRequestAllowed(cursor.getInt(usageRequestIndex) == 1);
            workSmart.setPersonalLockDuringWork(cursor.getInt(personalLockIndex) == 1);
        }

        return workSmart;
    }

    /**
     * Decides between insert and update by reading the row with _id 1 when the operation is built,
     * not when the batch runs. The rule's version is written as _id, so a version 1 rule updates
     * the existing row, and when no row has _id 1 the rule is inserted under its own version. The
     * update operation carries no selection.
     */
    public static ContentProviderOperation buildSaveOperation(Context context, ScheduleRule workSmart) {
        ContentValues values = new ContentValues();
        ScheduleRule existing = getWorkSmart(context);
        values.put("_id", Integer.valueOf(workSmart.getVersion()));
        values.put("name", workSmart.getName());
        values.put("description", workSmart.getDescription());
        values.put("timezonename", workSmart.getTimezoneName());
        values.put("timezoneoffset", workSmart.getTimezoneOffset());
        values.put("schedules", workSmart.getSchedules());
        values.put("whitelist", workSmart.getWhitelistRaw());
        values.put("updateat", Long.valueOf(workSmart.getUpdatedAt()));
        // Both flags are put as Boolean values and read back in readWorkSmart as integers compared
        // with 1.
        values.put("allowusagerequest", Boolean.valueOf(workSmart.isUsageRequestAllowed()));
        values.put("personallockduringwork", Boolean.valueOf(workSmart.isPersonalLockDuringWork()));

        if (existing == null) {
            return ContentProviderOperation.newInsert(workSmartUri)
                    .withValues(values)
                    .build();
        }
        return ContentProviderOperation.newUpdate(workSmartUri)
                .withValues(values)
                .build();
    }

    // Deletes the stored work smart rule and its schedules in one batch.
    public static void applyPendingOperations(Context context) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The rule delete comes before the schedule delete in the same batch. Failures are only
        // logged, so callers cannot tell whether the rows are gone.
        operations.add(buildDeleteOperation());
        operations.add(WorkSmartSchedules.buildDeleteOperation());
        try {
            ContentResolver cr = context.getContentResolver();
            if (operations.size() > 0) {
                cr.applyBatch(SynerenProvider.authority, operations);
            }
        } catch (OperationApplicationException e) {
            Logger.errorWithCause(e.getMessage(), e);
        } catch (RemoteException e) {
            Logger.errorWithCause(e.getMessage(), e);
        }
    }

    /**
     * The column name is joined into the selection text while the id is bound as an argument, and
     * readWorkSmart keeps only the first matching row.
     */
    public static ScheduleRule getWorkSmartByColumn(Context context, int id, String column) {
        ScheduleRule workSmart = null;
        ContentResolver cr = context.getContentResolver();
        String where = column + "=?";
        String[] args = { String.valueOf(id) };
        try (Cursor cursor = cr.query(workSmartUri, null, where, args, null)) {
            workSmart = readWorkSmart(cursor);
        }

        return workSmart;
    }

    /**
     * Looks up the rule stored at _id 1, the row buildSaveOperation checks for.
     */
    public static ScheduleRule getWorkSmart(Context context) {
        return getWorkSmartByColumn(context, 1, "_id");
    }

    /**
     * The order matters: the rule is saved first, then every existing schedule row is deleted,
     * then one insert per slot is added, so old slots don't remain beside the new ones once the
     * batch succeeds. A batch failure is logged and not rethrown.
     */
    public static void saveWorkSmart(Context context, ScheduleRule workSmart, List slots) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(buildSaveOperation(context, workSmart));
        operations.add(WorkSmartSchedules.buildDeleteOperation());
        operations.addAll(WorkSmartSchedules.buildInsertOperations(slots));

        try {
            ContentResolver cr = context.getContentResolver();
            if (operations.size() > 0) {
                cr.applyBatch(SynerenProvider.authority, operations);
            }
        } catch (OperationApplicationException e) {
            Logger.errorWithCause(e.getMessage(), e);
        } catch (RemoteException e) {
            Logger.errorWithCause(e.getMessage(), e);
        }
    }

    /**
     * Carries no selection, so it targets every row under the worksmart URI.
     */
    public static ContentProviderOperation buildDeleteOperation() {
        return ContentProviderOperation.newDelete(workSmartUri)
                .build();
    }
}
