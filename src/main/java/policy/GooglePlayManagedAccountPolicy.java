/*
 * Reads and writes one boolean preference through PrefsHelper: setGooglePlayManagedAccountEnabled
 * stores the value that isGooglePlayManagedAccountEnabled later reads, with def handed to
 * PrefsHelper.
 */
package policy;

import android.content.Context;

import app.util.PrefsHelper;

public abstract class GooglePlayManagedAccountPolicy{

    private static final String MANAGED_GOOGLE_PLAY_MANAGED_ACCOUNT_ENABLED = "managed_google_play_managed_account_enabled";

	public static boolean isGooglePlayManagedAccountEnabled(Context context, boolean def) {
		return PrefsHelper.getBoolean(context, MANAGED_GOOGLE_PLAY_MANAGED_ACCOUNT_ENABLED, def);
	}

	public static void setGooglePlayManagedAccountEnabled(Context context, boolean value) {
		PrefsHelper.putBoolean(context, MANAGED_GOOGLE_PLAY_MANAGED_ACCOUNT_ENABLED, value);
	}
}
