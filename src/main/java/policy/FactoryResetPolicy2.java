/*
 * Persists the factory-reset control type and enabled flag as preferences through PrefsHelper;
 * each getter reads what the matching setter wrote and passes def through on the read.
 */
package policy;

import android.content.Context;

import app.util.PrefsHelper;

public abstract class FactoryResetPolicy2{

    private static final String MANAGED_FACTORY_RESET_CONTROL_TYPE = "managed_factory_reset_control_type";
    private static final String MANAGED_FACTORY_RESET_ENABLED = "managed_factory_reset_enabled";

	public static String getFactoryResetControlType(Context context, String def) {
		return PrefsHelper.getString(context, MANAGED_FACTORY_RESET_CONTROL_TYPE, def);
	}

	/**
	 * The enabled flag and the control type are separate keys, so setting one leaves the other
	 * unchanged.
	 */
	public static boolean isFactoryResetEnabled(Context context, boolean def) {
		return PrefsHelper.getBoolean(context, MANAGED_FACTORY_RESET_ENABLED, def);
	}

	public static void setFactoryResetControlType(Context context, String value) {
		PrefsHelper.putString(context, MANAGED_FACTORY_RESET_CONTROL_TYPE, value);
	}

	public static void setFactoryResetEnabled(Context context, boolean value) {
		PrefsHelper.putBoolean(context, MANAGED_FACTORY_RESET_ENABLED, value);
	}
}
