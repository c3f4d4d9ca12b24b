/*
 * Keeps an SMS enabled flag and an SMS control-type string in PrefsHelper. PolicyDispatcher reads
 * and writes only the control type, as "restrict" or "", for disallow_sms.
 */
package policy;

import android.content.Context;
import app.util.PrefsHelper;

public abstract class SmsPolicy2 {
	
	public static boolean isSmsEnabled(final Context context, final boolean defaultValue) {
		return PrefsHelper.getBoolean(context,
				"managed_sms_enabled", defaultValue);
	}
	
	public static void setSmsEnabled(final Context context, final boolean enabled) {
		PrefsHelper.putBoolean(context, "managed_sms_enabled",
				enabled);
	}
	
	/**
	 * The fallback comes back when nothing is stored. PolicyDispatcher passes "restrict" or "" so
	 * an unset value yields its default.
	 */
	public static String getSmsControlType(final Context context, final String defaultValue) {
		return PrefsHelper.getString(context,
				"managed_sms_control_type", defaultValue);
	}
	
	public static void setSmsControlType(final Context context, final String controlType) {
		PrefsHelper.putString(context,
				"managed_sms_control_type", controlType);
	}

}
