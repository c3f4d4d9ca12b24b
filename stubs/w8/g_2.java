// Stand-in for kotlin-stdlib's kotlin.sequences.SequencesKt___SequencesJvmKt, a part of the
// SequencesKt facade that kotlin-stdlib keeps package-private. h_2 extends it and calls none of its
// members.
package w8;

abstract class g_2 extends f_2 {
}
