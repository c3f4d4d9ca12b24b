/*
 * Requests a package's size statistics from PackageManager through reflection and receives them
 * asynchronously in onGetStatsCompleted, which stores the stats and counts down the caller's
 * latch. Callers call requestPackageSize, wait on the latch, then read getTotalSize; reading
 * earlier gives 0.
 */
package app.util;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;

//==================================================================================================
// class : PackageSizeObserver
//==================================================================================================
public class PackageSizeObserver extends IPackageStatsObserver.Stub {

    // fields
    private CountDownLatch latch;
    private PackageStats stats;

    ////------------------------------------------------------------
    //// Method for Business information and processing
    ////------------------------------------------------------------
    public void requestPackageSize(String packageName,
                                      CountDownLatch latch, PackageManager pm) {

        // The latch is stored before the invocation because the callback may arrive at any time
        // after it.
        this.latch = latch;

            try {
                // hidden API, called through reflection
                Method getPackageSizeInfo = pm.getClass().getMethod(
                        "getPackageSizeInfo", String.class, IPackageStatsObserver.class);

                getPackageSizeInfo.invoke(pm, packageName, this);

            } catch (SecurityException e) {
                // SecurityException and IllegalArgumentException propagate unchanged, while the
                // reflection failures below are wrapped in RuntimeException.
                throw e;

            } catch (IllegalArgumentException e) {
                throw e;

            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);

            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);

            } catch (InvocationTargetException e)  {
                throw new RuntimeException(e);

            }
    }

    public long getTotalSize() {

        long result = 0;
        if (this.stats != null) {
            // Sums the cache, code and data sizes; the external-storage fields of PackageStats are
            // not counted.
            result = this.stats.cacheSize + this.stats.codeSize + this.stats.dataSize;
        }

        return result;
    }

    ////------------------------------------------------------------
    //// Method for Override information and processing
    ////------------------------------------------------------------
    @Override
    public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
        // The stats are stored and the latch counted down whether or not succeeded is true, so a
        // waiter is released even on failure.
        this.stats = stats;
        this.latch.countDown();
    }
}
