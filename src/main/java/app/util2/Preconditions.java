/*
 * Argument checks that throw on failure and otherwise return the checked value, so they can be
 * used inline.
 */
package app.util2;

public abstract class Preconditions {
    public static int checkNonNegative(int n) {
        // Zero passes; only negative values throw, and the exception carries no message.
        if (n < 0) throw new IllegalArgumentException();
        return n;
    }

    public static Object checkNotNull(Object obj) {
        if (obj == null) throw new NullPointerException();
        return obj;
    }

    public static Object checkNotNullWithMessage(Object obj, Object msg) {
        // String.valueOf turns a null msg into the text "null" rather than failing.
        if (obj == null) throw new NullPointerException(String.valueOf(msg));
        return obj;
    }
}
