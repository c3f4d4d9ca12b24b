/*
 * Dagger-style factory whose get yields a WorkScheduler built by EventStoreModule.provideStore. It
 * passes a Context, the EventStore held in the config provider, a SchedulerConfig and a Clock. The
 * static provideStore can be called without a factory instance and rejects a null result from the
 * module.
 */
package transport.scheduling;

import android.content.Context;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;
import javax.inject.Provider;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.time.Clock;

public final class EventStoreFactory implements Factory {
    private final Provider clock;
    private final Provider config;
    private final Provider context;
    private final Provider schedulerConfig;

    public EventStoreFactory(Provider context, Provider config, Provider schedulerConfig, Provider clock) {
        this.context = context;
        this.config = config;
        this.schedulerConfig = schedulerConfig;
        this.clock = clock;
    }

    @Override
    public WorkScheduler get() {
        // Each provider is queried on every call, and its value is cast to the expected type
        // before delegation.
        return provideStore((Context)this.context.get(), (EventStore)this.config.get(), (SchedulerConfig)this.schedulerConfig.get(), (Clock)this.clock.get());
    }

    public static EventStoreFactory create(Provider context, Provider config, Provider schedulerConfig, Provider clock) {
        return new EventStoreFactory(context, config, schedulerConfig, clock);
    }

    public static WorkScheduler provideStore(Context context, EventStore config, SchedulerConfig schedulerConfig, Clock clock) {
        // checkNotNull throws NullPointerException with this message when the module returns null,
        // so get never returns null.
        return (WorkScheduler)Preconditions.checkNotNull(EventStoreModule.provideStore(context, config, schedulerConfig, clock), "Cannot return null from a non-@Nullable @Provides method");
    }
}
