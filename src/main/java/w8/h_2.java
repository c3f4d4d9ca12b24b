package w8;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

abstract class h_2 extends g_2 {
    /**
     * Adds every element to destination in iteration order and returns that same collection.
     */
    public static final Collection c(b_2 sequence, Collection destination) {
        r8.d_2.e(sequence, "<this>");
        r8.d_2.e(destination, "destination");
        for (Iterator iterator = sequence.iterator(); iterator.hasNext();) {
            Object element = iterator.next();
            destination.add(element);
        }
        return destination;
    }

    public static List d(b_2 sequence) {
        r8.d_2.e(sequence, "<this>");
        // Collects into a fresh ArrayList first, then passes that list to i8.f_2.c.
        return i8.f_2.c(e(sequence));
    }

    public static final List e(b_2 sequence) {
        r8.d_2.e(sequence, "<this>");
        return (List) c(sequence, new ArrayList<>());
    }
}
