/*
 * Closed integer range with step 1, built on IntProgression. Any range whose first value exceeds
 * its last value is empty. All empty ranges compare equal to each other and hash to -1.
 */
package numeric.ranges;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.IntProgression;

public final class IntRange extends IntProgression {
    public static final CompanionHolder Companion = new CompanionHolder(null);
    private static final IntRange EMPTY = new IntRange(1, 0);

    @Override
    public boolean isEmpty() {
        return this.getFirst() > this.getLast();
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof IntRange) {
            // For example, 5..3 equals 2..1 because both are empty, while 1..3 equals only a range
            // with first 1 and last 3.
            if (this.isEmpty() && ((IntRange)other).isEmpty()) {
                return true;
            } else {
                return this.getFirst() == ((IntRange)other).getFirst() && this.getLast() == ((IntRange)other).getLast();
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // For 2..5 this gives 31*2+5 = 67; large bounds overflow and wrap without error.
        return this.isEmpty() ? -1 : 31 * this.getFirst() + this.getLast();
    }

    @Override
    public String toString() {
        // Empty ranges print their reversed bounds as they are, such as "1..0".
        return this.getFirst() + ".." + this.getLast();
    }

    public boolean contains(int value) {
        // True when first ≤ value ≤ last; for an empty range no value satisfies both, so the
        // result is false.
        return this.getFirst() <= value && value <= this.getLast();
    }

    public IntRange(int first, int last) {
        super(first, last, 1);
    }

    public static final class CompanionHolder {
        public CompanionHolder(DefaultConstructorMarker constructorMarker) {
            this();
        }

        private CompanionHolder() {
        }
    }
}
