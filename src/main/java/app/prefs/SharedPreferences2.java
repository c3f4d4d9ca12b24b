/*
 * Reads and writes single key-value settings as rows of a provider table, converting rows through
 * SettingEntry in both directions.
 */
package app.prefs;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.syneren.android.mdm.model.SynerenProvider;

import app.config.SettingEntry;

public abstract class SharedPreferences2 {
	final public static Uri contentUri = Uri.withAppendedPath(SynerenProvider.getBaseUri(), "shared_preference");

	public static Object getPreference(Context context, String key, Object defaultValue) {
		try (Cursor cursor =
			context.getContentResolver().query(SharedPreferences2.contentUri, null, "key=?", new String[] {key}, null)) {
			if (cursor != null) {
				// Positions the cursor on the first row before fromCursor reads it; with no row,
				// or with a null cursor, defaultValue is returned instead.
				cursor.moveToFirst();
				if (cursor.getCount() > 0) {
					SettingEntry entry = SettingEntry.fromCursor(cursor);
					return entry.getValue(defaultValue);
				}
			}
		}

		return defaultValue;
	}

	static public void putPreference(Context context, String key, Object value) {
		context.getContentResolver().insert(SharedPreferences2.contentUri, SettingEntry.toContentValues(key, value));
	}
}
