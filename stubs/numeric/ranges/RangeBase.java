// Stand-in for the lower part of kotlin-stdlib's kotlin.ranges.RangesKt facade (RangesKt__RangesKt),
// which kotlin-stdlib keeps package-private. RangesImplKt extends it and calls none of its members.
package numeric.ranges;

abstract class RangeBase {
}
