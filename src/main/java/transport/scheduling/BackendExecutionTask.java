package transport.scheduling;

import runtime.TransportCallback;
import runtime.TransportContext;
import synchronization.Synchronizer;

/**
 * {@link Synchronizer.Work} implementation for synchronized backend execution for the given
 * {@link TransportCallback} and provided {@link TransportContext}.
 * The Work performs the following:
 * 1. Persist the transportCallback for the event.
 * 2. Schedule the event with attempt number 1.
 */
final class BackendExecutionTask implements Synchronizer.Work {

  private final EventScheduler scheduler;
  private final TransportContext event;
  private final TransportCallback transportCallback;

  private BackendExecutionTask(
      EventScheduler scheduler,
      TransportContext event,
      TransportCallback transportCallback) {
    this.scheduler = scheduler;
    this.event = event;
    this.transportCallback = transportCallback;
  }

  public static Synchronizer.Work create(
      EventScheduler scheduler,
      TransportContext event,
      TransportCallback transportCallback) {

    return new BackendExecutionTask(scheduler, event, transportCallback);
  }

  @Override
  public Object execute() {
    // Runs inside the synchronizer's critical section. The event is persisted before it is
    // scheduled.
    scheduler.eventStore.persist(event, transportCallback);
    // Attempt numbering starts at 1.
    scheduler.store.schedule(event, 1);

    // The work has no result to hand back.
    return null;
  }
}
