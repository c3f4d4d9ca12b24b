package transport.scheduling;

import android.content.Context;

import di.Factory;
import di.Preconditions;
import inject.Provider;
import jobs.EventStore;
import jobs.SchedulerConfig;
import persistence.EventStoreConfig;
import time.Clock;

public final class EventStoreFactory implements Factory {
    private final Provider clock;
    private final Provider config;
    private final Provider context;
    private final Provider schedulerConfig;

    /**
     * Arguments come in the order context, config, schedulerConfig, clock, which differs from the
     * field order. Match them by name.
     */
    public EventStoreFactory(Provider context, Provider config, Provider schedulerConfig, Provider clock) {
        this.context = context;
        this.config = config;
        this.schedulerConfig = schedulerConfig;
        this.clock = clock;
    }

    @Override
    public EventStore get() {
        // Each call queries all four providers again and builds a new store.
        return provideStore((Context)this.context.get(), (EventStoreConfig)this.config.get(), (SchedulerConfig)this.schedulerConfig.get(), (Clock)this.clock.get());
    }

    public static EventStoreFactory create(Provider context, Provider config, Provider schedulerConfig, Provider clock) {
        return new EventStoreFactory(context, config, schedulerConfig, clock);
    }

    public static EventStore provideStore(Context context, EventStoreConfig config, SchedulerConfig schedulerConfig, Clock clock) {
        // A null from the module is rejected with this message instead of being returned.
        return (EventStore)Preconditions.checkNotNull(EventStoreModule.provideStore(context, config, schedulerConfig, clock), "Cannot return null from a non-@Nullable @Provides method");
    }
}
