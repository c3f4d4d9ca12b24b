package w8;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

abstract class h_2 extends g_2 {
    /**
     * Adds every element to destination in iteration order and returns that same collection.
     */
    public static final Collection c(Sequence sequence, Collection destination) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        Intrinsics.checkNotNullParameter(destination, "destination");
        for (Iterator iterator = sequence.iterator(); iterator.hasNext();) {
            Object element = iterator.next();
            destination.add(element);
        }
        return destination;
    }

    public static List d(Sequence sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        // Collects into a fresh ArrayList first, then passes that list to CollectionsKt.toList
        // (kotlin-stdlib keeps optimizeReadOnlyList, which does the same for a list, internal).
        return CollectionsKt.toList(e(sequence));
    }

    public static final List e(Sequence sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        return (List) c(sequence, new ArrayList<>());
    }
}
