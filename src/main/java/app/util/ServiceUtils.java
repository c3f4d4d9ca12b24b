/*
 * Checks whether a service with a given class name is running, and schedules a delayed start of a
 * service intent through AlarmManager.
 */
package app.util;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.List;

public abstract class ServiceUtils {

    public static long restartDelayMs = 500;

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className))
            return false;

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Since Android 8.0 this deprecated call returns only the caller's own services, so
        // services of other apps are not found.
        List<ActivityManager.RunningServiceInfo> serviceInfoList = activityManager
                .getRunningServices(Integer.MAX_VALUE);

        if ((serviceInfoList == null) || (serviceInfoList.size() == 0)) {
            return false;
        }

        for (ActivityManager.RunningServiceInfo serviceInfo : serviceInfoList) {
            if (serviceInfo != null) {
                ComponentName serviceName = serviceInfo.service;
                // Matches the fully qualified class name exactly; the package name is not compared
                // separately.
                if ((serviceName != null && className.equals(serviceName
                        .getClassName()))) {
                    return true;
                }
            }
        }

        return false;
    }

    public static void scheduleServiceRestart(Context context, Intent intent, long delayMs) {

        if (context == null || intent == null)
            return;

        Logger.debug("set alarm restart service");
        Context appContext = context.getApplicationContext();
        // The PendingIntent uses request code 0, so equal intents share one PendingIntent and a
        // new call replaces any pending alarm for it; FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getService(appContext, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device, and allowWhileIdle lets the alarm fire in
        // Doze. For example, a delayMs of 500 targets half a second from now on the boot-time
        // clock.
        alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + delayMs,
                pendingIntent);
    }
}
