/*
 * Holds two objects in final fields. Equality compares both positions null-tolerantly through
 * ObjectUtils, and the hash combines both element hashes.
 */
package app.util2;

public class Pair {
    public final Object first;
    public final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, so equals(null) is false.
        if (!(o instanceof Pair)) return false;
        Pair p = (Pair) o;
        return ObjectUtils.objectsEqual(p.first, first) && ObjectUtils.objectsEqual(p.second, second);
    }

    @Override
    public int hashCode() {
        // XOR of the two hashes, with null counting as 0. Pair(a, b) and Pair(b, a) hash alike,
        // and a pair of equal elements hashes to 0.
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        return "Pair{" + first + " " + second + "}";
    }
}
