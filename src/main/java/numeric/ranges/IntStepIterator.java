/*
 * Yields first, first+step and so on, up to last. When the step points away from last, hasNext is
 * false from the start. Iteration ends only when the current value equals last exactly, so last
 * must be reachable in whole steps.
 */
package numeric.ranges;

import kotlin.collections.IntIterator;

import java.util.NoSuchElementException;

public final class IntStepIterator extends IntIterator {
    private final int step;
    private final int finalElement;
    private boolean hasNext;
    private int next;

    public IntStepIterator(int first, int last, int step) {
        this.step = step;
        this.finalElement = last;
        boolean hasElements;
        if (step > 0) {
            hasElements = first <= last;
        } else {
            hasElements = first >= last;
        }

        this.hasNext = hasElements;
        // When there are no elements, next is set to last, so a further nextInt takes the
        // final-element branch and throws.
        this.next = this.hasNext ? first : last;
    }

    @Override
    public boolean hasNext() {
        return this.hasNext;
    }

    @Override
    public int nextInt() {
        int value = this.next;
        // For first 1, last 5 and step 2, the values returned are 1, 3, 5; on 5 hasNext turns
        // false, and another call throws.
        if (value == this.finalElement) {
            if (!this.hasNext) {
                throw new NoSuchElementException();
            }

            this.hasNext = false;
        } else {
            this.next += this.step;
        }

        return value;
    }
}
