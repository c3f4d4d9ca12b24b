package app.util;

import android.os.Build;

/**
 * Writes the device's identity (maker, model, Android release and SDK level) to the app's log;
 * the boot receiver calls it once the services are started.
 */
public class DeviceInfoCollector {

    public static void collect() {
        Logger.info("DeviceInfoCollector", String.format("%s %s Android %s (SDK %d)",
                Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT));
    }
}
