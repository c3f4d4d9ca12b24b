// Stand-in for transport-runtime's
// com.google.android.datatransport.runtime.scheduling.SchedulingConfigModule, whose config provider
// transport-runtime keeps package-private. It gives the library's public default configuration.
package transport.scheduling;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.time.Clock;

final class SchedulerConfigModule {

    private SchedulerConfigModule() {
    }

    static SchedulerConfig provideSchedulerConfig(Clock clock) {
        return SchedulerConfig.getDefault(clock);
    }
}
