package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * Domain and passcode handed to the app by a launch link, used to prefill the registration
 * screen.
 */
public final class DefaultInputStore {
    public static final DefaultInputStore INSTANCE = new DefaultInputStore();

    private static final String KEY_DOMAIN = "default_input_domain";
    private static final String KEY_PASSCODE = "default_input_passcode";

    private DefaultInputStore() {
    }

    /**
     * The stored domain, or def when none is stored.
     */
    public String getDefaultDomain(Context context, String def) {
        String value = PrefsHelper.getString(context, KEY_DOMAIN, "");
        return TextUtils.isEmpty(value) ? def : value;
    }

    /**
     * The stored passcode, or def when none is stored.
     */
    public String getDefaultPasscode(Context context, String def) {
        String value = PrefsHelper.getString(context, KEY_PASSCODE, "");
        return TextUtils.isEmpty(value) ? def : value;
    }

    /**
     * True when the link opens one of this app's activities.
     */
    public boolean isAppUri(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        List<ResolveInfo> handlers = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : handlers) {
            if (info.activityInfo != null
                    && context.getPackageName().equals(info.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    public void setDefaults(Context context, String domain, String passcode) {
        PrefsHelper.putString(context, KEY_DOMAIN, domain == null ? "" : domain);
        PrefsHelper.putString(context, KEY_PASSCODE, passcode == null ? "" : passcode);
    }

    public void clearDefaults(Context context) {
        PrefsHelper.putString(context, KEY_DOMAIN, "");
        PrefsHelper.putString(context, KEY_PASSCODE, "");
    }
}
