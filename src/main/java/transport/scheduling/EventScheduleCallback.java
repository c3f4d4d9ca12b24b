package transport.scheduling;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.TransportScheduleCallback;

/**
 * Receive and schedule transport event. The event is sent to one of the registered backends.
 */
public interface EventScheduleCallback {

  /**
   * Accept and schedule an event for backend processing.
   *
   * @param event - transport event
   * @param transportCallback  - event data handed to the backend
   * @param callback        - callback to be executed upon finish
   */
  void schedule(
      TransportContext event,
      EventInternal transportCallback,
      TransportScheduleCallback callback);
}
