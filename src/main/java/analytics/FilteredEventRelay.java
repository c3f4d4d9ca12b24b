/*
 * Holds the allowed-name set and the message sender that its WhitelistedEventListener reads on
 * every event; the constructor registers that listener with the measurement client and then
 * creates the empty allowed set.
 */
package analytics;

import java.util.HashSet;
import java.util.Set;

import connector.MessageConnector;
import measurement.MeasurementClient;

/**
 * Relays whitelisted events to the connector listener
 */
public final class FilteredEventRelay {
    Set allowedEvents;
    MessageConnector.Listener sender;
    private MeasurementClient bus;
    private WhitelistedEventListener listener;

    public FilteredEventRelay(MeasurementClient bus, MessageConnector.Listener sender) {
        this.sender = sender;
        this.bus = bus;
        this.listener = new WhitelistedEventListener(this);
        bus.registerEventListener(listener);
        this.allowedEvents = new HashSet<>();
    }
}
