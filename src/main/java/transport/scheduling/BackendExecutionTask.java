package transport.scheduling;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

/**
 * {@link SynchronizationGuard.CriticalSection} implementation for synchronized backend execution for the given
 * {@link EventInternal} and provided {@link TransportContext}.
 * The Work performs the following:
 * 1. Persist the transportCallback for the event.
 * 2. Schedule the event with attempt number 1.
 */
final class BackendExecutionTask implements SynchronizationGuard.CriticalSection {

  private final EventScheduler scheduler;
  private final TransportContext event;
  private final EventInternal transportCallback;

  private BackendExecutionTask(
      EventScheduler scheduler,
      TransportContext event,
      EventInternal transportCallback) {
    this.scheduler = scheduler;
    this.event = event;
    this.transportCallback = transportCallback;
  }

  public static SynchronizationGuard.CriticalSection create(
      EventScheduler scheduler,
      TransportContext event,
      EventInternal transportCallback) {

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
