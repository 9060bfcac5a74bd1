/*
 * Orders reflected fields by name with String.compareTo, so sorting with it gives a fixed,
 * case-sensitive lexicographic field order.
 */
package com.jm.co.shallwead.sdk.reflect;

import com.jm.co.shallwead.sdk.util.ObjectComparator;

import java.lang.reflect.Field;

final class FieldNameComparator implements ObjectComparator {
    @Override
    public final int compare(Object arg1, Object arg2) {
        return ((Field)arg1).getName().compareTo(((Field)arg2).getName());
    }
}
