/*
 * Static helpers for null-tolerant equality and hashing, which delegate to java.util.Objects, plus
 * a null check with a message and a toString with a fallback value.
 */
package app.util2;

import java.util.Objects;

public abstract class ObjectUtils {
    public static boolean objectsEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static int hashAll(Object... objs) {
        // The objects are hashed as an array, so the result depends on their order.
        return Objects.hash(objs);
    }

    public static Object requireNonNull(Object obj, String message) {
        // Returns its argument unchanged on success, so the check can wrap an expression.
        if (obj == null) throw new NullPointerException(message);
        return obj;
    }

    public static String toStringOrDefault(Object obj, String def) {
        return obj != null ? obj.toString() : def;
    }
}
