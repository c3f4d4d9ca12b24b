/*
 * Runs both pool operations under one private lock, so release's duplicate check and store, and
 * acquire's take, happen atomically across threads.
 */
package app.util2;

public class SynchronizedObjectPool extends SimpleObjectPool {
    /**
     * A private lock object cannot be locked by outside code, unlike the pool instance itself.
     */
    private final Object lock = new Object();

    public SynchronizedObjectPool(int maxPoolSize) {
        super(maxPoolSize);
    }

    @Override
    public boolean release(Object instance) {
        synchronized (lock) {
            return super.release(instance);
        }
    }

    @Override
    public Object acquire() {
        synchronized (lock) {
            return super.acquire();
        }
    }
}
