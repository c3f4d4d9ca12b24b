package monitor;

import android.content.Context;

import app.util.Logger;

/**
 * Helper that the monitor services start with their receivers and stop in onDestroy
 * (SynerenService keeps it as fusedLocationThread, SynerenDeviceAdminService as
 * deviceStateMonitor). The tree shows only this start/stop lifecycle and no work done by it,
 * so it only logs the two calls.
 */
public class AuthenticatorTypeLoader {

    private final Context context;

    public AuthenticatorTypeLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void start() {
        Logger.debug("start monitor: " + context.getPackageName());
    }

    public void stop() {
        Logger.debug("stop monitor: " + context.getPackageName());
    }
}
