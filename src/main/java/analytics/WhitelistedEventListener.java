/*
 * Forwards an event only when its name is in the owning relay's allowed set, sending a Bundle that
 * holds just the EventNames.convert form of the name under "events", with code 2.
 */
package analytics;

import android.os.Bundle;

import measurement.MeasurementClient;

final class WhitelistedEventListener implements MeasurementClient.EventListener {
    private final FilteredEventRelay owner;

    @Override
    public final void onEvent(String pkg, String name, Bundle param, long timestamp) {
        // Only record whitelisted event
        if (!owner.allowedEvents.contains(name)) {
            return;
        }
        Bundle data = new Bundle();
        data.putString("events", EventNames.convert(name));
        owner.sender.onMessage(2, data);
    }

    public WhitelistedEventListener(FilteredEventRelay owner) {
        this.owner = owner;
    }
}
