/*
 * Exposes one shared EventLogger through getInstance. Its calls take an agent name, event type,
 * package, start and end times, result code and detail list, plus an extra long value for timed
 * events.
 */
package util.telemetry;

import android.content.Context;

import java.util.List;

public class EventLogger {


    private static EventLogger instance = new EventLogger();

    public static EventLogger getInstance() {
        return instance;
    }

    public void recordEvent(final Context context, final String agentName, final int eventType, final String packageName,
                            final String startTime, final String endTime, final int result, final List<String> eventDetails) {
    }

    public void recordTimedEvent(final Context context, final String agentName, final int eventType, final String packageName,
                                 final String startTime, final String endTime, final int result, final List<String> eventDetails, final long additionalParameter) {
    }

}
