/*
 * Dagger-style factory that builds an EventScheduler from five injected providers. Providers are
 * held with raw types and cast when get runs, so a provider supplying the wrong type fails there
 * with a ClassCastException.
 */
package transport.scheduling;

import java.util.concurrent.Executor;

import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.dagger.internal.Factory;
import javax.inject.Provider;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class EventSchedulerFactory implements Factory {
    private final Provider executor;
    private final Provider registry;
    private final Provider store;
    private final Provider synchronizer;
    private final Provider eventStore;

    public EventSchedulerFactory(Provider executor, Provider registry, Provider store, Provider eventStore, Provider synchronizer) {
        this.executor = executor;
        this.registry = registry;
        this.store = store;
        this.eventStore = eventStore;
        this.synchronizer = synchronizer;
    }

    @Override
    public EventScheduler get() {
        // Every call creates a new EventScheduler and asks each provider again. The arguments
        // follow the constructor order executor, registry, store, eventStore, synchronizer.
        return new EventScheduler((Executor)this.executor.get(), (BackendRegistry)this.registry.get(), (WorkScheduler)this.store.get(), (EventStore)this.eventStore.get(), (SynchronizationGuard)this.synchronizer.get());
    }

    /**
     * Parameters keep the same order as the constructor, so callers must pass eventStore before
     * synchronizer.
     */
    public static EventSchedulerFactory create(Provider executor, Provider registry, Provider store, Provider eventStore, Provider synchronizer) {
        return new EventSchedulerFactory(executor, registry, store, eventStore, synchronizer);
    }
}
