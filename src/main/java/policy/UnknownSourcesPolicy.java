/*
 * Stores an enabled flag and a control type for installs from unknown sources, each under its own
 * PrefsHelper key with "work" in its name. PolicyDispatcher's disallow_install_unknown_sources
 * case calls UnknownSourcesPolicy2 instead.
 */
package policy;

import android.content.Context;
import app.util.PrefsHelper;

public abstract class UnknownSourcesPolicy {

	public static boolean isUnknownSourcesInstallEnabled(final Context context,
			final boolean defaultValue) {
		return PrefsHelper.getBoolean(context,
				"managed_work_unknown_sources_install_enabled",
				defaultValue);
	}

	public static void setUnknownSourcesInstallEnabled(final Context context,
			final boolean enabled) {
		PrefsHelper.putBoolean(context,
				"managed_work_unknown_sources_install_enabled",
				enabled);
	}

	/**
	 * Returns the stored control-type string, or the given fallback when none is stored; no enum
	 * is applied.
	 */
	public static String getUnknownSourcesControlType(final Context context,
			final String defaultValue) {
		return PrefsHelper.getString(context,
				"managed_work_unknown_sources_install_control_type",
				defaultValue);
	}

	public static void setUnknownSourcesControlType(final Context context,
			final String controlType) {
		PrefsHelper.putString(context,
				"managed_work_unknown_sources_install_control_type",
				controlType);
	}

}
