/*
 * Static integer helpers for clamping values and building half-open ranges, re-exposed by
 * RangesKt. Each coerce function returns the violated bound when the value lies outside it, and
 * otherwise returns the value unchanged.
 */
package numeric.ranges;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

abstract class RangesImplKt extends RangeBase {

    public static IntProgression untilImpl(int start, int endExclusive) {
        // Ascending progression with step 1, excluding endExclusive
        if (endExclusive <= Integer.MIN_VALUE) {
            return IntRange.Companion.getEMPTY();
        }
        return IntProgression.Companion.fromClosedRange(start, endExclusive - 1, 1);
    }

    public static int coerceAtLeastImpl(int value, int minimumValue) {
        return value < minimumValue ? minimumValue : value;
    }

    public static long coerceAtMostImpl(long value, long maximumValue) {
        return value > maximumValue ? maximumValue : value;
    }

    public static int coerceInImpl(int value, int minimumValue, int maximumValue) {
        // coerceInImpl(12, 0, 10) returns 10 and coerceInImpl(-3, 0, 10) returns 0; a minimum
        // above the maximum throws before any comparison.
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue
                    + " is less than minimum " + minimumValue + ".");
        }
        if (value < minimumValue) {
            return minimumValue;
        }
        if (value > maximumValue) {
            return maximumValue;
        }
        return value;
    }

    public static int coerceAtMostImpl(int value, int maximumValue) {
        return value > maximumValue ? maximumValue : value;
    }
}
