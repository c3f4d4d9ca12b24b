/*
 * Holds the URI of the firestore_usageevents provider table, and clearUsageEvents deletes every
 * row in that table.
 */
package app.prefs;

import android.content.Context;
import android.net.Uri;

import com.syneren.android.mdm.model.SynerenProvider;

public abstract class UsageEventStore {

    public static final Uri usageEventsUri = Uri.withAppendedPath(SynerenProvider.getBaseUri(), "firestore_usageevents");

    public static void clearUsageEvents(Context context) {
        context.getContentResolver().delete(usageEventsUri, null, null);
    }
}
