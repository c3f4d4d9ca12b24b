/*
 * Reports how many bytes an installed package takes up, adding app code, cache and data. On Oreo
 * and later it reads the package's uid stats through the StorageStatsManager that AppStorageBase
 * sets up. Earlier releases go through PackageSizeObserver and block the calling thread on a latch
 * until the total is ready. Lookup failures on the newer path are printed and leave the result at
 * 0.
 */
package storage.usage;

import android.app.usage.StorageStats;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import app.util.DeviceCapabilities;
import app.util.PackageSizeObserver;

public class AppSizeCalculator extends AppStorageBase {

    public AppSizeCalculator(Context context) {
        super(context);
    }

    public static AppSizeCalculator create(Context context) {
        return new AppSizeCalculator(context);
    }

    public long getPackageSize(String packageName) {
        long packageSize = 0;

        PackageManager packageManager = context.getPackageManager();
        if (DeviceCapabilities.isOreoOrLater()) {
            try {
                ApplicationInfo ai = packageManager.getApplicationInfo(packageName, 0);
                // storageUuid picks the volume the app is installed on; the stats cover every
                // package that shares this uid.
                StorageStats storageStats = storageStatsManager.queryStatsForUid(ai.storageUuid,
                        ai.uid);
                packageSize = storageStats.getAppBytes() + storageStats.getCacheBytes() +
                        storageStats.getDataBytes();
            } catch (PackageManager.NameNotFoundException | IOException | SecurityException e) {
                e.printStackTrace();
            }
        } else {
            PackageSizeObserver packageSizeObserver = new PackageSizeObserver();
            // With a count of one, a single countDown releases await; should requestPackageSize
            // never count down, this thread waits indefinitely.
            CountDownLatch countDownLatch = new CountDownLatch(1);
            packageSizeObserver.requestPackageSize(packageName, countDownLatch, packageManager);
            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Read even after an interrupt, when the observer's total may not have been filled in
            // yet.
            packageSize = packageSizeObserver.getTotalSize();
        }

        return packageSize;
    }
}
