package transport.scheduling;

import backend.TransportBackend;
import runtime.TransportCallback;
import runtime.TransportContext;
import transport.EventCallback;

/**
 * Runnable scheduling allowing the following:
 * <ul>
 * <li>retrieving the backend for a given event
 * <li>passing the incoming {@link TransportCallback} through that backend
 * <li>schedule backend execution
 * <li>report the outcome to the callback
 * </ul>
 */
final class ScheduleEventTask implements Runnable {

  private final EventScheduler scheduler;
  private final TransportContext event;
  private final EventCallback callback;
  private final TransportCallback transportCallback;

  private ScheduleEventTask(
      EventScheduler scheduler,
      TransportContext event,
      EventCallback callback,
      TransportCallback transportCallback) {

    this.scheduler = scheduler;
    this.event = event;
    this.callback = callback;
    this.transportCallback = transportCallback;
  }

  public static Runnable create(
      EventScheduler scheduler,
      TransportContext event,
      EventCallback callback,
      TransportCallback transportCallback) {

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
      TransportCallback backendCallback = backend.decorate(transportCallback);
      scheduler.synchronizer.runCriticalSection(BackendExecutionTask.create(scheduler, event, backendCallback));
      // Null signals success and is sent only after the critical section has returned.
      callback.onSchedule(null);
    } catch (Exception ex) {
      EventScheduler.logger.warning("Error scheduling event " + ex.getMessage());
      callback.onSchedule(ex);
    }
  }
}
