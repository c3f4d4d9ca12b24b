/*
 * Fixed-capacity pool stored in an array, where size counts the filled slots from index 0.
 * Released objects are pushed on top and acquire pops the most recent one. It holds no lock of its
 * own; SynchronizedObjectPool adds one.
 */
package app.util2;

public class SimpleObjectPool implements ObjectPool {
    private final Object[] items;
    private int size;

    public SimpleObjectPool(int maxPoolSize) {
        // Capacity is fixed here and never grows, so it must be at least 1.
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        items = new Object[maxPoolSize];
    }

    private boolean contains(Object instance) {
        Object[] localItems = items;
        // Identity comparison (==), not equals, over the filled slots only.
        for (int i = 0; i < size; ++i) {
            if (localItems[i] == instance) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean release(Object instance) {
        // Releasing an instance that is already pooled throws. When the pool is full, false is
        // returned and the instance is not stored.
        if (contains(instance)) {
            throw new IllegalStateException("Already in the pool!");
        }
        if (size < items.length) {
            items[size] = instance;
            size++;
            return true;
        }
        return false;
    }

    @Override
    public Object acquire() {
        if (size > 0) {
            final int lastPooledIndex = size - 1;
            Object[] localItems = items;
            Object instance = localItems[lastPooledIndex];
            // Clears the vacated slot so the pool keeps no reference to an object it has handed
            // out. An empty pool returns null.
            localItems[lastPooledIndex] = null;
            size--;
            return instance;
        }
        return null;
    }
}
