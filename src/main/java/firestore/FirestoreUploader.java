package firestore;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.util.PrefsHelper;

/**
 * Naming helper of the location and usage-event records (LocationData, UsageEventData): the
 * suffix appended to the stored domain so that records of the same domain on different
 * management servers stay apart.
 */
public abstract class FirestoreUploader {

    /**
     * "@" followed by the host of the management server (the "server" preference that
     * SettingsActivity writes), or "" while no server is set.
     */
    public static String getDomainSuffix(Context context) {
        String server = PrefsHelper.getString(context, "server", "");
        String host = Uri.parse(server).getHost();
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        return "@" + host;
    }
}
