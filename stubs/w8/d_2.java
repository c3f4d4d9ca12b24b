// Stand-in for kotlin-stdlib's kotlin.sequences.SequencesKt__SequenceBuilderKt, the lowest part of
// the SequencesKt facade, which kotlin-stdlib keeps package-private. e_2 extends it and calls none
// of its members.
package w8;

abstract class d_2 {
}
