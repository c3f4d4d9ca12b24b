package com.syneren.android.mdm;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.pm.PackageManager;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.UUID;

/**
 * The host's StorageStatsManager: Robolectric's, plus queryStatsForUid, which Robolectric's shadow
 * leaves out. Android answers it for every installed app; here it gives the stats registered for
 * the uid's package (addStorageStats), or empty stats.
 */
@Implements(StorageStatsManager.class)
public class HostStorageStatsManager extends ShadowStorageStatsManager {

    @Implementation
    protected StorageStats queryStatsForUid(UUID storageUuid, int uid) throws IOException {
        String[] packages = RuntimeEnvironment.getApplication().getPackageManager().getPackagesForUid(uid);
        if (packages != null) {
            for (String packageName : packages) {
                try {
                    return queryStatsForPackage(storageUuid, packageName, Process.myUserHandle());
                } catch (PackageManager.NameNotFoundException e) {
                    // none registered for this package
                }
            }
        }
        return ReflectionHelpers.callConstructor(StorageStats.class);
    }
}
