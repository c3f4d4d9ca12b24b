/*
 * Wraps an Iterator as a Kotlin Sequence that can be iterated only once. a builds a Sequence whose
 * iterator() returns that same iterator, and b wraps any Sequence in ConstrainedOnceSequence,
 * which throws on a second iterator() call.
 */
package w8;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.ConstrainedOnceSequence;
import kotlin.sequences.Sequence;

import java.util.Iterator;

abstract class f_2 extends e_2 {
    public static Sequence a(Iterator iterator) {
        Intrinsics.checkNotNullParameter(iterator, "<this>");
        return b(new Sequence() {
            @Override
            public Iterator iterator() {
                // Every call hands out the same iterator object, which is why b adds the one-pass
                // wrapper.
                return iterator;
            }
        });
    }

    public static final Sequence b(Sequence sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        // A ConstrainedOnceSequence input is returned as is, so it is never wrapped twice.
        return !(sequence instanceof ConstrainedOnceSequence) ? new ConstrainedOnceSequence(sequence) : sequence;
    }
}
