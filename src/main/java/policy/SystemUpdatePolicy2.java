/*
 * Persists system-update policy in PrefsHelper: the control type, the enabled flag, start and end
 * times as ints, and a package list kept as one String. getSystemUpdatePackageList splits that
 * String on commas to build a List, while the other getters return stored values with the caller's
 * def.
 */
package policy;

import android.content.Context;
import android.text.TextUtils;

import app.util.PrefsHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class SystemUpdatePolicy2{

    private static final String MANAGED_SYSTEM_UPDATE_CONTROL_TYPE = "managed_system_update_control_type";
    private static final String MANAGED_SYSTEM_UPDATE_ENABLED = "managed_system_update_enabled";
    private static final String MANAGED_SYSTEM_UPDATE_ENDED_AT = "managed_system_update_ended_at";
    private static final String MANAGED_SYSTEM_UPDATE_PACKAGE_LIST = "managed_system_update_package_list";
    private static final String MANAGED_SYSTEM_UPDATE_STARTED_AT = "managed_system_update_started_at";

	public static String getSystemUpdateControlType(Context context, String def) {
		return PrefsHelper.getString(context, MANAGED_SYSTEM_UPDATE_CONTROL_TYPE, def);
	}

	public static boolean isSystemUpdateEnabled(Context context, boolean def) {
		return PrefsHelper.getBoolean(context, MANAGED_SYSTEM_UPDATE_ENABLED, def);
	}

	// 쉼표로 구분된 패키지 목록을 리스트로 반환한다. 쉼표가 없으면 빈 리스트를 반환한다.
	public static List getSystemUpdatePackageList(Context context, String def) {
		// The def goes through the same comma check as a stored value.
		String value = PrefsHelper.getString(context, MANAGED_SYSTEM_UPDATE_PACKAGE_LIST, def);
		if (!TextUtils.isEmpty(value) && value.contains(",")) {
			// split drops trailing empty strings: "a,b," gives [a, b], and ",," gives a
			// zero-length array, which falls through to the empty list.
			String[] split = value.split(",");
			if (split != null && split.length > 0) {
				// Arrays.asList is fixed-size, so add or remove on this result throws
				// UnsupportedOperationException, unlike the fallback ArrayList.
				return Arrays.asList(split);
			}
		}
		return new ArrayList();
	}

	public static void setSystemUpdateControlType(Context context, String value) {
		PrefsHelper.putString(context, MANAGED_SYSTEM_UPDATE_CONTROL_TYPE, value);
	}

	public static void setSystemUpdateEnabled(Context context, boolean value) {
		PrefsHelper.putBoolean(context, MANAGED_SYSTEM_UPDATE_ENABLED, value);
	}

	/**
	 * Start and end times are stored as ints with no unit conversion here.
	 */
	public static void setSystemUpdateEndedAt(Context context, int value) {
		PrefsHelper.putInt(context, MANAGED_SYSTEM_UPDATE_ENDED_AT, value);
	}

	public static void setSystemUpdatePackageList(Context context, String value) {
		PrefsHelper.putString(context, MANAGED_SYSTEM_UPDATE_PACKAGE_LIST, value);
	}

	public static void setSystemUpdateStartedAt(Context context, int value) {
		PrefsHelper.putInt(context, MANAGED_SYSTEM_UPDATE_STARTED_AT, value);
	}
}
