/*
 * Holds the Context for subclasses and, on Oreo and later only, the StorageStatsManager; on older
 * releases storageStatsManager stays null, so subclasses must check the version before using it.
 */
package storage.usage;

import android.app.usage.StorageStatsManager;
import android.content.Context;

import app.util.DeviceCapabilities;

public abstract class AppStorageBase {

    protected Context context;

    protected StorageStatsManager storageStatsManager;

    public AppStorageBase(Context context) {
        this.context = context;

        if (DeviceCapabilities.isOreoOrLater()) {
            storageStatsManager = (StorageStatsManager) context.getSystemService(Context.
                    STORAGE_STATS_SERVICE);
        }
    }
}
