// Stand-in for transport-runtime's com.google.android.datatransport.runtime.scheduling.SchedulingModule,
// whose workScheduler provider transport-runtime keeps package-private. It picks the work
// scheduler that module picks on Android 5 and later: JobInfoScheduler.
package transport.scheduling;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.time.Clock;

final class EventStoreModule {

    private EventStoreModule() {
    }

    static WorkScheduler provideStore(Context context, EventStore eventStore, SchedulerConfig config,
            Clock clock) {
        return new JobInfoScheduler(context, eventStore, config);
    }
}
