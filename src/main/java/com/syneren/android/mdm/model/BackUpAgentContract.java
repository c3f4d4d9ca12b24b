/*
 * Holds the content URI and the SQL schema for the backup-agent table served by SynerenProvider,
 * plus a helper that empties that table. clearBackUpAgent sends a single delete with no selection
 * through the content resolver as a batch. The provider therefore runs it inside its database
 * transaction and every row is removed. Batch failures are logged, not thrown, so callers cannot
 * tell whether the table was cleared.
 */
package com.syneren.android.mdm.model;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import java.util.ArrayList;

import app.util.Logger;

public abstract class BackUpAgentContract {
    /**
     * Built once at class load from SynerenProvider.getBaseUri(), which sets the default authority
     * if none is set yet; a later setAuthority call does not change this URI.
     */
    public final static Uri contentUri = Uri.withAppendedPath(SynerenProvider.getBaseUri(), "back_up_agent");

    abstract static class TableSchema {
        /**
         * This is also the table name SynerenProvider returns for the back_up_agent URI.
         */
        static String tableName = "BackUpAgent";
        static String createTableSql = "CREATE TABLE IF NOT EXISTS " + tableName +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, is_setup_compete INTEGER NOT NULL, syneren_key TEXT NOT NULL, registration_id TEXT NOT NULL, domain TEXT NOT NULL, pass_code TEXT NOT NULL, syneren_account TEXT NOT NULL, is_personal_apps_managed INTEGER NOT NULL, is_provision_managed_profile INTEGER NOT NULL, default_install_applications TEXT NOT NULL, enable_date INTEGER NOT NULL);";
        /**
         * Same table as createTableSql with the extra is_dedicated_device column.
         */
        static String createTableV2Sql = "CREATE TABLE IF NOT EXISTS " + tableName +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, is_setup_compete INTEGER NOT NULL, syneren_key TEXT NOT NULL, registration_id TEXT NOT NULL, domain TEXT NOT NULL, pass_code TEXT NOT NULL, syneren_account TEXT NOT NULL, is_personal_apps_managed INTEGER NOT NULL, is_provision_managed_profile INTEGER NOT NULL, default_install_applications TEXT NOT NULL, enable_date INTEGER NOT NULL, is_dedicated_device INTEGER NOT NULL);";
        /**
         * The statement ends at DEFAULT, so the caller must append the default value before
         * running it; for example, a trailing 0 gives DEFAULT 0.
         */
        public static final String addDedicatedColumnSql = "ALTER TABLE " + tableName + " ADD COLUMN is_dedicated_device INTEGER DEFAULT ";
    }

    public static void clearBackUpAgent(Context context) {
        try {
            // delete values
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            operations.add(ContentProviderOperation.newDelete(contentUri).build());

            // execute
            ContentResolver resolver = context.getContentResolver();
            // Always true here, since exactly one delete was added above.
            if (operations.size() > 0) {
                resolver.applyBatch(SynerenProvider.authority, operations);
            }
        } catch (OperationApplicationException e) {
            Logger.errorWithCause(e.getMessage(), e);
        } catch (RemoteException e) {
            Logger.errorWithCause(e.getMessage(), e);
        }
    }
}
