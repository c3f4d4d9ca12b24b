package app.core;

import android.content.Context;

import app.util.PrefsHelper;

/**
 * Stored periodic-monitoring values (minutes). A value that was never stored reads as 0, which
 * the callers replace with their own default interval.
 */
public abstract class PeriodicMonitoringConfig {

    /**
     * The values kept, each under its own preference key.
     */
    public enum MonitoringKey {
        MONITORING("periodic_monitoring");

        private final String prefKey;

        MonitoringKey(String prefKey) {
            this.prefKey = prefKey;
        }
    }

    public static long getLongValue(Context context, MonitoringKey key) {
        return PrefsHelper.getLong(context, key.prefKey, 0L);
    }
}
