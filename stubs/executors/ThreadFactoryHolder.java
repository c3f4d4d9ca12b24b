// Stand-in for the thread-priority hint of play-services-cloud-messaging's internal executor
// factory, which the library keeps non-public. MessengerIpcClient passes the default one.
package executors;

public final class ThreadFactoryHolder {
    public static final int defaultPriority = 0;

    private ThreadFactoryHolder() {
    }
}
