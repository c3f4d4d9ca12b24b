/*
 * Public forwarding layer: each method passes its arguments unchanged to the matching RangesImplKt
 * helper and returns that helper's result. The behaviour therefore lives there, including the
 * exception from coerceInImpl and the empty result from untilImpl.
 */
package numeric.ranges;

import kotlin.ranges.IntProgression;

public abstract class RangesKt extends RangesImplKt {

    public static int coerceAtLeastImpl(int value, int minimumValue) {
        return RangesImplKt.coerceAtLeastImpl(value, minimumValue);
    }

    public static int coerceAtMostImpl(int value, int maximumValue) {
        return RangesImplKt.coerceAtMostImpl(value, maximumValue);
    }

    public static long coerceAtMostImpl(long value, long maximumValue) {
        return RangesImplKt.coerceAtMostImpl(value, maximumValue);
    }

    public static int coerceInImpl(int value, int minimumValue, int maximumValue) {
        return RangesImplKt.coerceInImpl(value, minimumValue, maximumValue);
    }

    public static IntProgression untilImpl(int start, int endExclusive) {
        return RangesImplKt.untilImpl(start, endExclusive);
    }
}
