package w8;

import java.util.Iterator;

abstract class f_2 extends e_2 {
    public static b_2 a(Iterator iterator) {
        r8.d_2.e(iterator, "<this>");
        // The anonymous sequence returns the same iterator on every call, so its elements can be
        // read once.
        return b(new b_2() {
            @Override
            public Iterator iterator() {
                return iterator;
            }
        });
    }

    public static final b_2 b(b_2 sequence) {
        r8.d_2.e(sequence, "<this>");
        // An a_2 input is returned as is, so it is never wrapped twice.
        return !(sequence instanceof a_2) ? new a_2(sequence) : sequence;
    }
}
