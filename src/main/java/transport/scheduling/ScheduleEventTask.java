package transport.scheduling;

import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.TransportScheduleCallback;

/**
 * Runnable scheduling allowing the following:
 * <ul>
 * <li>retrieving the backend for a given event
 * <li>passing the incoming {@link EventInternal} through that backend
 * <li>schedule backend execution
 * <li>report the outcome to the callback
 * </ul>
 */
final class ScheduleEventTask implements Runnable {

  private final EventScheduler scheduler;
  private final TransportContext event;
  private final TransportScheduleCallback callback;
  private final EventInternal transportCallback;

  private ScheduleEventTask(
      EventScheduler scheduler,
      TransportContext event,
      TransportScheduleCallback callback,
      EventInternal transportCallback) {

    this.scheduler = scheduler;
    this.event = event;
    this.callback = callback;
    this.transportCallback = transportCallback;
  }

  public static Runnable create(
      EventScheduler scheduler,
      TransportContext event,
      TransportScheduleCallback callback,
      EventInternal transportCallback) {

    return new ScheduleEventTask(scheduler, event, callback, transportCallback);
  }

  /**
   * Schedule backend execution. It gets the registered backend for the event, passes the
   * transportCallback through it and schedules the backend work.
   * Any exceptions are forwarded into the provided callback.
   */
  @Override
  public void run() {
    try {
      // An unknown backend name reaches the callback as an IllegalArgumentException, and nothing
      // is persisted or scheduled.
      TransportBackend backend = scheduler.registry.get(event.getBackendName());
      if (backend == null) {
        String message = String
            .format("Transport backend '%s' is not registered", event.getBackendName());
        EventScheduler.logger.warning(message);
        callback.onSchedule(new IllegalArgumentException(message));
        return;
      }

      // The backend wraps the callback first, so the decorated callback is what gets stored.
      EventInternal backendCallback = backend.decorate(transportCallback);
      scheduler.synchronizer.runCriticalSection(BackendExecutionTask.create(scheduler, event, backendCallback));
      // Null signals success and is sent only after the critical section has returned.
      callback.onSchedule(null);
    } catch (Exception ex) {
      EventScheduler.logger.warning("Error scheduling event " + ex.getMessage());
      callback.onSchedule(ex);
    }
  }
}
