package transport.scheduling;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import backend.BackendRegistry;
import jobs.EventStore;
import persistence.EventStoreConfig;
import runtime.TransportCallback;
import runtime.TransportContext;
import runtime.TransportRuntime;
import synchronization.Synchronizer;
import transport.EventCallback;

/**
 * Implementation of {@link EventScheduleCallback}.
 */
public class EventScheduler implements EventScheduleCallback {

  /**
   * Named after TransportRuntime, so scheduling messages appear under that logger rather than this
   * class.
   */
  static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());
  private final Executor executor;
  /**
   * Package-private so the scheduling tasks read these directly.
   */
  final BackendRegistry registry;
  final EventStore store;
  final EventStoreConfig eventStore;
  final Synchronizer synchronizer;

  public EventScheduler(
      Executor executor,
      BackendRegistry registry,
      EventStore store,
      EventStoreConfig eventStore,
      Synchronizer synchronizer) {

    this.executor = executor;
    this.registry = registry;
    this.store = store;
    this.eventStore = eventStore;
    this.synchronizer = synchronizer;
  }

  @Override
  public void schedule(
      TransportContext event,
      TransportCallback transportCallback,
      EventCallback callback) {

    // Returns at once. Lookup, storage and the callback run on the executor, possibly on another
    // thread.
    executor
        .execute(ScheduleEventTask.create(this, event, callback, transportCallback));
  }
}
