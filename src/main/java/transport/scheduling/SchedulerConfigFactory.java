package transport.scheduling;

import di.Factory;
import di.Preconditions;
import inject.Provider;
import jobs.SchedulerConfig;
import time.Clock;

public final class SchedulerConfigFactory implements Factory {
  private final Provider module;

  public SchedulerConfigFactory(Provider module) {
    this.module = module;
  }

  public static SchedulerConfig provideSchedulerConfig(Clock clock) {
    // A null from the module is rejected with this message instead of being returned.
    return (SchedulerConfig) Preconditions.checkNotNull(SchedulerConfigModule.provideSchedulerConfig(clock), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SchedulerConfigFactory create(Provider module) {
    return new SchedulerConfigFactory(module);
  }

  @Override
  public SchedulerConfig get() {
    // The provider supplies the Clock for the module, not the module itself.
    return provideSchedulerConfig((Clock)this.module.get());
  }
}
