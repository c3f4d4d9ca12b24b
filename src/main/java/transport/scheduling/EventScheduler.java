/*
 * Accepts transport events and hands the scheduling work to an executor instead of doing it on the
 * caller's thread. Each schedule call wraps its arguments in a ScheduleEventTask, which looks up
 * the backend in registry. That task then runs a critical section through synchronizer that
 * persists the event in eventStore and schedules it in store with attempt 1. Finally it reports
 * success or the exception to the callback.
 */
package transport.scheduling;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.datatransport.TransportScheduleCallback;

/**
 * Implementation of {@link EventScheduleCallback}.
 */
public class EventScheduler implements EventScheduleCallback {

  static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());
  private final Executor executor;
  /**
   * These fields are package-private because ScheduleEventTask and BackendExecutionTask read them
   * directly.
   */
  final BackendRegistry registry;
  final WorkScheduler store;
  final EventStore eventStore;
  final SynchronizationGuard synchronizer;

  public EventScheduler(
      Executor executor,
      BackendRegistry registry,
      WorkScheduler store,
      EventStore eventStore,
      SynchronizationGuard synchronizer) {

    this.executor = executor;
    this.registry = registry;
    this.store = store;
    this.eventStore = eventStore;
    this.synchronizer = synchronizer;
  }

  @Override
  public void schedule(
      TransportContext event,
      EventInternal transportCallback,
      TransportScheduleCallback callback) {

    executor
        .execute(ScheduleEventTask.create(this, event, callback, transportCallback));
  }
}
