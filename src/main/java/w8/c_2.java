/*
 * Public forwarding entry points: a turns an iterator into a one-pass Sequence, and d collects a
 * Sequence into a List.
 */
package w8;

import kotlin.sequences.Sequence;

import java.util.Iterator;
import java.util.List;

public abstract class c_2 extends h_2 {
    public static Sequence a(Iterator iterator) {
        return f_2.a(iterator);
    }

    public static List d(Sequence sequence) {
        return h_2.d(sequence);
    }
}
