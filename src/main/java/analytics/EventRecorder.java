package analytics;

import connector.MessageConnector;
import measurement.MeasurementClient;

/**
 * Forwards recorded events, except those of crash origin, to the connector listener
 */
public final class EventRecorder {
    private EventRecordListener listener;
    private MeasurementClient bus;
    MessageConnector.Listener sender;

    public EventRecorder(MeasurementClient bus, MessageConnector.Listener sender) {
        this.sender = sender;
        this.bus = bus;
        listener = new EventRecordListener(this);
        // Registration happens in the constructor, so events reach sender as soon as an instance
        // exists.
        bus.registerEventListener(listener);
    }
}
