/*
 * Links Wi-Fi ssids to a profile UUID in a provider table. insertWifiConfig adds one link per
 * call, getByProfile returns every link of a profile as StringPair values of profile UUID then
 * ssid, and deleteByProfile removes all of them.
 */
package app.prefs;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.syneren.android.mdm.model.SynerenProvider;

import app.config.StringPair;

import java.util.ArrayList;
import java.util.List;

public abstract class WifiConfigs {
	final public static Uri contentUri = Uri.withAppendedPath(SynerenProvider.getBaseUri(), "wifi_config");

	public static void deleteByProfile(Context context, String profileUuid) {
		ContentResolver resolver = context.getContentResolver();
		String where = "profile_uuid=?";
		// String.valueOf turns a null UUID into the text "null", which is then bound as the
		// argument.
		resolver.delete(contentUri, where, new String[] {String.valueOf(profileUuid)});
	}

	public static List getByProfile(Context context, String profileUuid) {
		List wifiConfigs = new ArrayList();
		try (Cursor cursor =
			context.getContentResolver().query(contentUri, null, "profile_uuid=?", new String[] {profileUuid}, null)) {
			// A null cursor or an empty result gives an empty list.
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						String proUuid = cursor.getString(cursor.getColumnIndex("profile_uuid"));
						String ssid = cursor.getString(cursor.getColumnIndex("ssid"));
						wifiConfigs.add(new StringPair(proUuid, ssid));
					} while (cursor.moveToNext());
				}
			}
		}

		return wifiConfigs;
	}

	public static Uri insertWifiConfig(Context context, String profileUuid, String ssid) {
		// Both values must be non-empty; otherwise no row is written and null is returned.
		if (TextUtils.isEmpty(profileUuid) || TextUtils.isEmpty(ssid)) {
			return null;
		}

		ContentValues values = new ContentValues();
		values.put("profile_uuid", profileUuid);
		values.put("ssid", ssid);
		return context.getContentResolver().insert(contentUri, values);
	}
}
