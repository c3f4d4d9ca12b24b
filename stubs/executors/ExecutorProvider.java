// Stand-in for play-services-cloud-messaging's internal executor factory, which the library keeps
// non-public (no class to point at). MessengerIpcClient gets its scheduled executor here. The
// priority is a hint that this default factory does not use.
package executors;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public final class ExecutorProvider {
    private static final ExecutorProvider INSTANCE = new ExecutorProvider();

    private ExecutorProvider() {
    }

    public static ExecutorProvider getInstance() {
        return INSTANCE;
    }

    public ScheduledExecutorService newScheduledExecutor(int poolSize, ThreadFactory threadFactory,
            int priority) {
        return Executors.unconfigurableScheduledExecutorService(
                Executors.newScheduledThreadPool(poolSize, threadFactory));
    }
}
