package monitor;

import android.content.Context;

import app.util.Logger;

/**
 * Location helper that SynerenDeviceAdminService starts with its receivers and stops in
 * onDestroy. The tree shows only this start/stop lifecycle and no work done by it, so it only logs
 * the two calls.
 */
public class LocationTracker {

    private final Context context;

    public LocationTracker(Context context) {
        this.context = context.getApplicationContext();
    }

    public void start(Context caller) {
        Logger.debug("start location tracker: " + caller.getPackageName());
    }

    public void stop() {
        Logger.debug("stop location tracker: " + context.getPackageName());
    }
}
