/*
 * Contract for an object pool: acquire hands out a pooled object, and release returns one,
 * reporting whether the pool accepted it.
 */
package app.util2;

public interface ObjectPool {
    Object acquire();

    boolean release(Object instance);
}
