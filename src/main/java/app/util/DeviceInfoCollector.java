package app.util;

import android.os.Build;

/**
 * Collects the device's build information at boot and writes it to the log, next to the
 * diagnostics report that DeviceBootReceiver starts.
 */
public class DeviceInfoCollector {

    public static void collect() {
        Logger.debug(String.format("Device: %s %s (%s), Android %s (API %d), build %s",
                Build.MANUFACTURER, Build.MODEL, Build.DEVICE, Build.VERSION.RELEASE,
                Build.VERSION.SDK_INT, Build.DISPLAY));
    }
}
