/*
 * Maps ScheduleEntry objects to and from rows of the schedules table. Reads go through
 * querySchedules, which turns each row into an entry with readSchedule. Writes are not executed
 * here: buildDeleteOperation and buildInsertOperations return ContentProviderOperation objects for
 * the caller to apply. Each insert list numbers its rows from 1, so applying the delete first
 * keeps those ids from meeting rows already in the table.
 */
package app.prefs;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.syneren.android.mdm.model.SynerenProvider;

import app.config.ScheduleEntry;

import java.util.ArrayList;
import java.util.List;

public abstract class WorkSmartSchedules {
	final public static Uri contentUri = Uri.withAppendedPath(SynerenProvider.getBaseUri(), "worksmartschedules");
	final private static String COLUMN_NAME_ID = "_id";
	final private static String COLUMN_NAME_SCHEDULETYPE = "scheduletype";
	final private static String COLUMN_NAME_REASON = "reason";
	final private static String COLUMN_NAME_WORKABLE = "workable";
	final private static String COLUMN_NAME_DATE = "date";
	final private static String COLUMN_NAME_WEEKDAY = "weekday";
	final private static String COLUMN_NAME_SHORTEN_START_AT = "shortenstartat";
	final private static String COLUMN_NAME_SHORTEN_END_AT = "shortenendat";
	final private static String COLUMN_NAME_START_AT = "startat";
	final private static String COLUMN_NAME_END_AT = "endat";

	/**
	 * Reads only the cursor's current row and does not move it, so the caller must position the
	 * cursor. The _id value becomes the entry's position.
	 */
	private static ScheduleEntry readSchedule(Cursor cursor) {
		ScheduleEntry entry = new ScheduleEntry();
		int idIndex = cursor.getColumnIndex(COLUMN_NAME_ID);
		int workableIndex = cursor.getColumnIndex(COLUMN_NAME_WORKABLE);
		int scheduleTypeIndex = cursor.getColumnIndex(COLUMN_NAME_SCHEDULETYPE);
		int reasonIndex = cursor.getColumnIndex(COLUMN_NAME_REASON);
		int workSmartDetailItem = cursor.getColumnIndex(COLUMN_NAME_DATE);
		int weekdayIndex = cursor.getColumnIndex(COLUMN_NAME_WEEKDAY);
		int startRequestAtIndex = cursor.getColumnIndex(COLUMN_NAME_SHORTEN_START_AT);
		int endRequestAtIndex = cursor.getColumnIndex(COLUMN_NAME_SHORTEN_END_AT);
		int startAtIndex = cursor.getColumnIndex(COLUMN_NAME_START_AT);
		int endAtIndex = cursor.getColumnIndex(COLUMN_NAME_END_AT);
		entry.setPosition(cursor.getInt(idIndex));
		// Only a stored 1 counts as workable; the insert side puts a boolean, which SQLite keeps
		// as 1 or 0.
		entry.setWorkable(cursor.getInt(workableIndex) == 1);
		entry.setScheduleType(cursor.getString(scheduleTypeIndex));
		entry.setReason(cursor.getString(reasonIndex));
		entry.setDate(cursor.getString(workSmartDetailItem));
		entry.setWeekday(cursor.getInt(weekdayIndex));
		entry.setShortenStartAt(cursor.getString(startRequestAtIndex));
		entry.setShortenEndAt(cursor.getString(endRequestAtIndex));
		entry.setStartAt(cursor.getLong(startAtIndex));
		entry.setEndAt(cursor.getLong(endAtIndex));
		return entry;
	}

	public static List buildInsertOperations(List<ScheduleEntry> schedules) {
		List ops = new ArrayList();
		// Ids are assigned in list order starting at 1, so three entries get 1, 2 and 3; an empty
		// list yields no operations.
		int id = 1;

		for (ScheduleEntry entry : schedules) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_NAME_ID, id++);
			values.put(COLUMN_NAME_WORKABLE, entry.isWorkable());
			values.put(COLUMN_NAME_SCHEDULETYPE, entry.getScheduleType());
			values.put(COLUMN_NAME_REASON, entry.getReason());
			values.put(COLUMN_NAME_DATE, entry.getDate());
			values.put(COLUMN_NAME_WEEKDAY, entry.getWeekday());
			values.put(COLUMN_NAME_SHORTEN_START_AT, entry.getShortenStartAt());
			values.put(COLUMN_NAME_SHORTEN_END_AT, entry.getShortenEndAt());
			values.put(COLUMN_NAME_START_AT, entry.getStartAt());
			values.put(COLUMN_NAME_END_AT, entry.getEndAt());
			ops.add(ContentProviderOperation.newInsert(contentUri).withValues(values).build());
		}

		return ops;
	}

	/**
	 * Returns every matching row in the given order; a null cursor or no rows gives an empty list.
	 */
	public static List querySchedules(Context context, String selection, String[] selectionArgs, String orderBy) {
		List schedules = new ArrayList();
		try (Cursor cursor =
			context.getContentResolver().query(contentUri, null, selection, selectionArgs, orderBy)) {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						schedules.add(readSchedule(cursor));
					} while (cursor.moveToNext());
				}
			}
		}

		return schedules;
	}

	public static List getSchedules(Context context) {
		// The date is read as a string, so the ascending order is the text order of the stored
		// dates.
		return querySchedules(context, null, null, COLUMN_NAME_DATE + " ASC");
	}

	/**
	 * No selection is given, so the operation deletes every schedule row.
	 */
	public static ContentProviderOperation buildDeleteOperation() {
		return ContentProviderOperation.newDelete(contentUri).build();
	}
}
