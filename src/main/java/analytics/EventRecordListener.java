/*
 * Receives measurement events and, unless the package is null or "crash" or EventNames.isAllowed
 * rejects the name, packs the name, the timestamp and the original parameter bundle into a new
 * Bundle sent to the owner's sender with code 3.
 */
package analytics;

import android.os.Bundle;

import measurement.MeasurementClient;

final class EventRecordListener implements MeasurementClient.EventListener {
    private final EventRecorder owner;

    @Override
    public final void onEvent(String pkg, String name, Bundle param, long timestamp) {
        if (pkg != null && !pkg.equals("crash")
            && EventNames.isAllowed(name)) {
            // only allowed events are forwarded
            Bundle data = new Bundle();
            data.putString("name", name);
            data.putLong("timestampInMillis", timestamp);
            data.putBundle("params", param);
            owner.sender.onMessage(3, data);
        }
    }

    public EventRecordListener(EventRecorder owner) {
        this.owner = owner;
    }
}
