/*
 * Dagger-style factory that supplies a SchedulerConfig built by SchedulerConfigModule from a Clock
 * taken from its single provider.
 */
package transport.scheduling;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;
import javax.inject.Provider;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.time.Clock;

public final class SchedulerConfigFactory implements Factory {
  private final Provider module;

  public SchedulerConfigFactory(Provider module) {
    this.module = module;
  }

  public static SchedulerConfig provideSchedulerConfig(Clock clock) {
    // A null result from the module raises NullPointerException with this message instead of being
    // returned.
    return (SchedulerConfig) Preconditions.checkNotNull(SchedulerConfigModule.provideSchedulerConfig(clock), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SchedulerConfigFactory create(Provider module) {
    return new SchedulerConfigFactory(module);
  }

  @Override
  public SchedulerConfig get() {
    // The provider is asked for a Clock on every get call.
    return provideSchedulerConfig((Clock)this.module.get());
  }
}
