/*
 * Provides typed read, write and removal helpers over one preferences file, plus a version
 * migration. Writes use apply, so in-memory values change at once and the disk write happens
 * later. migrateVersion brings old key layouts up to version 6 and records that under
 * "current_version_key". checkReinstall writes 6 directly when the app has never been updated
 * since install.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.prefs.SharedPreferences2;

/**
 * All reads and writes go to the "SynerenMDM" file. A null context makes every getter return its
 * default and every setter do nothing.
 */
public abstract class PrefsHelper {

	public static boolean hasKey(Context context, String key) {
		boolean result = false;
		SharedPreferences prefs = getPrefs(context);
		if (prefs != null)
			result = prefs.contains(key);
		return result;
	}

	public static SharedPreferences getPrefs(Context context) {

		if (context != null) {
			// On devices with device-protected storage the file lives there, so it can be read
			// before the user unlocks the device. Its values are not shared with a same-named file
			// in credential-protected storage.
			if (!DeviceCapabilities.supportsDeviceProtectedStorage()) {
				SharedPreferences prefs = context.getSharedPreferences("SynerenMDM", Context.MODE_PRIVATE);
				return prefs;
			} else {
				Context storageContext;
				storageContext = context.createDeviceProtectedStorageContext();
				SharedPreferences prefs = storageContext.getSharedPreferences("SynerenMDM", Context.MODE_PRIVATE);
				return prefs;
			}
		}

		return null;
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		boolean result = defaultValue;
		SharedPreferences prefs = getPrefs(context);
		if (prefs != null)
			result = prefs.getBoolean(key, defaultValue);
		return result;
	}

	public static int getInt(Context context, String key, int defaultValue) {
		int result = defaultValue;
		SharedPreferences prefs = getPrefs(context);
		if (prefs != null)
			result = prefs.getInt(key, defaultValue);
		return result;
	}

	public static long getLong(Context context, String key, long defaultValue) {
		long result = defaultValue;
		SharedPreferences prefs = getPrefs(context);
		if (prefs != null)
			result = prefs.getLong(key, defaultValue);
		return result;
	}

	public static String getString(Context context, String key, String defaultValue) {
		String result = defaultValue;
		SharedPreferences prefs = getPrefs(context);
		if (prefs != null)
			result = prefs.getString(key, defaultValue);
		return result;
	}

	public static void migrateVersion(Context context, int ver) {
		// A version of 6 or higher has nothing to migrate and is not rewritten.
		if (ver >= 6) {
			return;
		}

		// Cases fall through: version 0 runs all three steps, 1 runs the last two, and 2 runs only
		// the last. Versions 3 to 5, and negative values, match no case and are simply marked as
		// 6.
		switch (ver) {
			// ver.0→ver.1
			case 0:
				removeKey(context, "is_svr_registration");
				ver++;
			// ver.1→ver.2
			case 1:
				// Seeds the call-log send time from the "enable_date" value in SharedPreferences2,
				// which defaults to 0.
				putLong(context, "call_logs_last_send_time",
					(Long) SharedPreferences2.getPreference(context, "enable_date", 0L));
				ver++;
			// ver.2→ver.3
			case 2:
				removeKey(context, "process_virusscan_app");
				removeKey(context, "notify_mms_install_ignore");
				removeKey(context, "mount_state");
				removeKey(context, "maximum_failed_password_cnt");
				removeKey(context, "device_violation_alert");
				removeKey(context, "sd_card_policy_violation");
				removeKey(context, "call_logs_retry_status");
				break;
		}

		putInt(context, "current_version_key", 6);
	}

	/**
	 * clears key
	 *
	 * @param context            context for retrieving prefs.
	 * @param key                preference key.
	 */
	public static void removeKey(Context context, String key) {
		// hasKey already resolves the file and returns false for a null context, so an absent key
		// opens no editor.
		if (hasKey(context, key)) {
			SharedPreferences prefs = getPrefs(context);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.remove(key);
				editor.apply();
			}
		}
	}

	public static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(key, value);
			editor.apply();
		}
	}

	public static void putInt(Context context, String key, int value) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(key, value);
			editor.apply();
		}
	}

	public static void putLong(Context context, String key, long value) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(key, value);
			editor.apply();
		}
	}

	public static void putString(Context context, String key, String value) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, value);
			editor.apply();
		}
	}

	public static void checkReinstall(Context context) {
		if (context == null)
			return;

		PackageInfo app;
		try {
			// A NameNotFoundException for the app's own package is swallowed, leaving the stored
			// version unchanged.
			app = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Equal install and update times mean the package has never been updated, so its
			// stored data is marked as the current version.
			if (app.firstInstallTime == app.lastUpdateTime) {
				putInt(context, "current_version_key", 6);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

}
