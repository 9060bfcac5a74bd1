/*
 * Wraps an ArrayList that callers fill with add, can reorder in place with an ObjectComparator,
 * and then iterate in that order.
 */
package com.jm.co.shallwead.sdk.collection;

import com.jm.co.shallwead.sdk.util.ObjectComparator;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A growable list of objects, sortable by an ObjectComparator.
 */
public final class ObjectArray implements Iterable {
    private final ArrayList<Object> items = new ArrayList<>();

    public void add(Object item) {
        items.add(item);
    }

    public void sort(final ObjectComparator comparator) {
        // ArrayList sorting is stable, so elements the comparator reports as equal keep their
        // insertion order.
        items.sort(comparator::compare);
    }

    @Override
    public Iterator iterator() {
        return items.iterator();
    }
}
