/*
 * Extends ArrayList with insert and delete methods that report positions while keeping the list
 * sorted, plus a batch mode that defers sorting until it ends.
 */
package eu.lanvolia.ict4g.btf.server;

import java.util.ArrayList;
import java.util.Collections;

/**
 * An ArrayList kept sorted by its Comparable elements, and matching uses equals().
 */
public class SortedList<T extends Comparable<? super T>> extends ArrayList<T> {
    private boolean batchUpdates = false;

    public SortedList() {
        super();
    }

    public void beginBatchedUpdates() {
        this.batchUpdates = true;
    }

    public void endBatchedUpdates() {
        this.batchUpdates = false;
        Collections.sort(this);
    }

    public int insert(T object) {
        int i;

        // In batch mode elements are only appended, duplicates by equals included, and -1 is
        // returned; the list stays unsorted until endBatchedUpdates.
        if (batchUpdates) {
            add(object);
            i = -1;
        } else {
            int index = indexOf(object);

            if (index == -1) {
                add(object);
            } else {
                set(index, object);
            }

            // Example: [a, c] plus b becomes [a, c, b], sorted to [a, b, c], and 1 is returned.
            Collections.sort(this);
            i = indexOf(object);
        }

        return i;
    }

    public int delete(T object) {
        // The index is taken before removal; it is -1 when the object is absent, and the list is
        // then unchanged.
        int index = indexOf(object);
        remove(object); //removes the first occurrence only

        return index;
    }
}
